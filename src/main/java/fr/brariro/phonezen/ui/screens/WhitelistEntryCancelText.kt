/*
 * Renders the localized cancel label in the theme's neon cyan, as a RowScope extension usable only
 * inside a Row-based slot such as a button's content.
 */
package fr.brariro.phonezen.ui.screens

import android.content.res.Resources

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.AppColors

@Composable
internal fun RowScope.WhitelistEntryCancelText(strings: Resources, colors: AppColors) {
    Text(strings.getString(R.string.submenu_cancel), color = colors.neonCyan)
}
