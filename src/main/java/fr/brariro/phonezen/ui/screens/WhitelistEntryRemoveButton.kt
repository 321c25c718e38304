/*
 * Confirms a whitelist removal. A click runs onRemove and then resets the shared confirmDelete
 * flag that the row's delete button set to true.
 */
package fr.brariro.phonezen.ui.screens

import android.content.res.Resources

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun WhitelistEntryRemoveButton(onRemove: () -> Unit, confirmDelete: MutableState<Boolean>, strings: Resources) {
    // onRemove runs first, so if it throws, the flag is never reset and stays true.
    TextButton(onClick = { onRemove(); confirmDelete.value = false }) {
        // TextButton content is a RowScope, which is what the RowScope extension needs.
        WhitelistEntryRemoveText(strings)
    }
}
