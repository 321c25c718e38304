/*
 * Renders a bold one-letter text label in the neonOrange color, with a font size that scales with
 * actionSize.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.ui.theme.AppColors

internal class VoicemailLabel(
    private val actionSize: Float,
    private val c: AppColors,
) {
    @Composable
    operator fun invoke() {
        // The font size is 38% of actionSize in sp, so an actionSize of 56 gives 21.28 sp.
        Text("C", color = c.neonOrange, fontSize = (actionSize * 0.38f).sp, fontWeight = FontWeight.Bold)
    }
}
