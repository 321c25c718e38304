/*
 * Draws the filled Material Mic icon in the neonCyan color, with its size scaled from the
 * actionSize value given at construction.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.brariro.phonezen.ui.theme.AppColors

internal class MicIcon(
    private val c: AppColors,
    private val actionSize: Float,
) {
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Default.Mic,
            null,
            modifier = Modifier.size((actionSize * 0.42f).dp),
            tint = c.neonCyan,
        )
    }
}
