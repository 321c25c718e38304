/*
 * Draws the time picker dialog's confirm label in neon cyan, using a fixed string rather than a
 * localized resource.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import fr.brariro.phonezen.ui.theme.AppColors

@Composable
private fun RowScope.TimePickerDialogOkLabel(c: AppColors) {
    Text("OK", color = c.neonCyan)
}
