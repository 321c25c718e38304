/*
 * Shows the audio player for whichever message the shared selection holds, and closing the player
 * clears that selection.
 */
package fr.brariro.phonezen.voicemail

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun AnimatedVisibilityScope.VoicemailPlayerPanel(selectedMessage: MutableState<VoicemailMessage?>) {
    // Nothing renders while the selection is null.
    selectedMessage.value?.let { msg ->
        VoicemailAudioPlayer(
            message = msg,
            onClose = { selectedMessage.value = null }
        )
    }
}
