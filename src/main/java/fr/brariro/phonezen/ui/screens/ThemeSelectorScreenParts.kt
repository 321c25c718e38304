/*
 * Holds the theme selector's top-bar title, back arrow, active-theme check and per-theme palette
 * icon as composable lambdas. Each lambda reads LocalColors.current when it is composed, so its
 * tint follows whichever palette the surrounding composition provides. Text comes from string
 * resources, so it follows the device locale.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.LocalColors

/**
 * Each part is a val in a singleton object, so one lambda instance is created once and shared by
 * every use. The palette icon passes a null content description, so accessibility services treat
 * it as decorative.
 */
object ThemeSelectorScreenParts {
    /** Top bar title. */
    internal val title: @Composable () -> Unit = {
        Text(stringResource(R.string.app_theme), color = LocalColors.current.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
    /** Back arrow. */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), tint = LocalColors.current.neonOrange)
    }
    /** Mark of the current theme. */
    internal val activeMark: @Composable () -> Unit = {
        Icon(Icons.Default.CheckCircle, stringResource(R.string.active), tint = LocalColors.current.neonGreen)
    }
    /** Leading icon of each theme. */
    internal val themeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Palette, null, tint = LocalColors.current.neonCyan)
    }
}
