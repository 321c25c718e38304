/*
 * Renders the localized remove label in the Material error colour to mark a destructive action. As
 * a RowScope extension, it fits a TextButton's content slot.
 */
package fr.brariro.phonezen.ui.screens

import android.content.res.Resources

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import fr.brariro.phonezen.R

@Composable
internal fun RowScope.WhitelistEntryRemoveText(strings: Resources) {
    Text(strings.getString(R.string.allow_remove), color = MaterialTheme.colorScheme.error)
}
