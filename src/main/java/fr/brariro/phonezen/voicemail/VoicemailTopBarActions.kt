/*
 * Supplies two top-bar icon buttons inside a RowScope: one asks the view model to reload the
 * message list, the other hands control to the caller's settings callback.
 */
package fr.brariro.phonezen.voicemail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import fr.brariro.phonezen.ui.theme.AppColors

@Composable
internal fun RowScope.VoicemailTopBarActions(viewModel: VoicemailViewModel, onSettingsClick: () -> Unit, c: AppColors) {
    // Each tap starts a new loadMessages call on the view model.
    IconButton(onClick = { viewModel.loadMessages() }) {
        Icon(Icons.Default.Refresh, contentDescription = "Actualiser", tint = c.neonOrange)
    }
    // What the settings button opens is decided entirely by the caller.
    IconButton(onClick = onSettingsClick) {
        Icon(Icons.Default.Settings, contentDescription = "Réglages IMAP", tint = c.neonOrange)
    }
}
