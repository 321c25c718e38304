/*
 * Draws the filled Material Call icon in white, with its size taken from the fabSize value passed
 * at construction, so callers control its scale.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class CallIcon(
    private val fabSize: Float,
) {
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Default.Call,
            null,
            modifier = Modifier.size((fabSize * 0.47f).dp),
            tint = Color.White
        )
    }
}
