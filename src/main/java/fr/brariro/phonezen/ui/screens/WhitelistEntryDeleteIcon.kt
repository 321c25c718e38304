/*
 * Draws the outlined trash icon in the secondary text colour with no content description; the
 * whitelist row's delete button uses it as its content.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.brariro.phonezen.ui.theme.AppColors

@Composable
internal fun WhitelistEntryDeleteIcon(colors: AppColors) {
    Icon(
        imageVector = Icons.Default.DeleteOutline,
        contentDescription = null,
        tint = colors.textSecond
    )
}
