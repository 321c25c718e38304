/*
 * A top-bar action that asks for the clear-all confirmation by setting a shared dialog flag, and
 * is enabled only while blocked calls exist.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import fr.brariro.phonezen.data.local.BlockedCall

@Composable
internal fun RowScope.ClearAllAction(
    showClearAllDialog: MutableState<Boolean>,
    blockedCalls: State<List<BlockedCall>>
) {
    // Reading blockedCalls.value here recomposes the button when the list changes, so an empty
    // list disables it.
    IconButton(
        onClick = { showClearAllDialog.value = true },
        enabled = blockedCalls.value.isNotEmpty()
    ) {
        ClearAllIcon(blockedCalls)
    }
}
