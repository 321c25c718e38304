/*
 * Draws the cancel label of a time picker dialog's button row in the secondary text color.
 */
package fr.brariro.phonezen.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.AppColors

@Composable
private fun RowScope.TimePickerDialogCancelLabel(ctx: Context, c: AppColors) {
    // The text is read through the passed Context, so it follows that context's locale resources.
    Text(ctx.getString(R.string.cancel), color = c.textSecond)
}
