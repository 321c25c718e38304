/*
 * Draws the clear-all sweep icon with a localized label. Its colour follows the same non-empty
 * check that enables ClearAllAction, so the icon's look tracks whether there is anything to clear.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.local.BlockedCall

@Composable
internal fun ClearAllIcon(blockedCalls: State<List<BlockedCall>>) {
    Icon(
        imageVector = Icons.Default.DeleteSweep,
        contentDescription = stringResource(R.string.clear_all),
        tint = if (blockedCalls.value.isNotEmpty()) {
            MaterialTheme.colorScheme.error
        } else {
            // An empty list uses onSurface at 0.3 alpha, which dims the icon to match the disabled
            // button.
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        }
    )
}
