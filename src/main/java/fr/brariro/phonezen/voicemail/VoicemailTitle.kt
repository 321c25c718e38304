/*
 * Renders the voicemail screen heading as bold 20sp text in the theme's primary text color.
 */
package fr.brariro.phonezen.voicemail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.ui.theme.AppColors

@Composable
internal fun VoicemailTitle(c: AppColors) {
    // The heading is a fixed French literal, not a string resource.
    Text("Messagerie vocale",
        color = c.textPrimary,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold)
}
