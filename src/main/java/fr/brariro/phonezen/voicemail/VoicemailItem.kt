/*
 * Binds one message to a VoicemailCard, reading and writing the caller's shared selection and
 * pending-delete state holders.
 */
package fr.brariro.phonezen.voicemail

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import fr.brariro.phonezen.ui.theme.AppColors

@Composable
internal fun AnimatedVisibilityScope.VoicemailItem(
    msg: VoicemailMessage,
    c: AppColors,
    viewModel: VoicemailViewModel,
    selectedMessage: MutableState<VoicemailMessage?>,
    messageToDelete: MutableState<VoicemailMessage?>
) {
    // Selection compares ids rather than instances, so a reloaded copy of the same message stays
    // selected; play toggles selection off for the selected message and on for any other, marks
    // unread messages read, and delete only records the message.
    VoicemailCard(
        message = msg,
        c = c,
        isSelected = selectedMessage.value?.id == msg.id,
        onPlay = {
            selectedMessage.value = if (selectedMessage.value?.id == msg.id) null else msg
            if (!msg.isRead) viewModel.markAsRead(msg)
        },
        onDelete = { messageToDelete.value = msg }
    )
}
