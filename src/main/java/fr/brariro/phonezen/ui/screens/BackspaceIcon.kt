/*
 * Draws the filled Material Backspace glyph with the neonRed color, and is used by calling the
 * instance like a composable function.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.brariro.phonezen.ui.theme.AppColors

internal class BackspaceIcon(
    private val c: AppColors,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Backspace,
            contentDescription = null,
            tint = c.neonRed,
        )
    }
}
