/*
 * Shows a back-arrow icon button in the theme's neon orange that calls the caller's onBack when
 * tapped.
 */
package fr.brariro.phonezen.voicemail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import fr.brariro.phonezen.ui.theme.AppColors

@Composable
internal fun VoicemailBackButton(onBack: () -> Unit, c: AppColors) {
    IconButton(onClick = onBack) {
        // The content description gives screen readers a spoken label for the arrow.
        Icon(Icons.Default.ArrowBack, contentDescription = "Retour", tint = c.neonOrange)
    }
}
