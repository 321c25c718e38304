package fr.brariro.phonezen.voicemail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import fr.brariro.phonezen.ui.theme.AppColors

/** Item content lambda for the voicemail list: each message fades and slides in. */
internal class VoicemailItemContent(
    private val items: List<VoicemailMessage>,
    private val c: AppColors,
    private val viewModel: VoicemailViewModel,
    private val selectedMessage: MutableState<VoicemailMessage?>,
    private val messageToDelete: MutableState<VoicemailMessage?>,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val message = items[index]
        // Starts hidden and targets visible, so the message fades and slides in when first composed.
        AnimatedVisibility(
            visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
            enter = fadeIn() + slideInVertically(),
        ) {
            VoicemailItem(message, c, viewModel, selectedMessage, messageToDelete)
        }
    }
}
