/*
 * Draws an outlined trash icon in the theme's secondary text color, with a spoken description but
 * no click handling of its own.
 */
package fr.brariro.phonezen.voicemail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.brariro.phonezen.ui.theme.AppColors

@Composable
internal fun VoicemailCardDeleteIcon(c: AppColors) {
    Icon(
        imageVector = Icons.Default.DeleteOutline,
        contentDescription = "Supprimer",
        tint = c.textSecond
    )
}
