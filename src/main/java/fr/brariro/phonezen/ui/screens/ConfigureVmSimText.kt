/*
 * Shows the configure_vm_sim string resource as plain Text, resolved through the Context held by
 * the instance, so the text follows that Context's resources and locale.
 */
package fr.brariro.phonezen.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import fr.brariro.phonezen.R

internal class ConfigureVmSimText(
    private val context: Context,
) {
    @Composable
    operator fun invoke(
        textButtonScope: RowScope,
    ) {
        Text(context.getString(R.string.configure_vm_sim))
    }
}
