package fr.brariro.phonezen.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import fr.brariro.phonezen.R

/** Palette read by every screen through [LocalColors]. */
data class AppColors(
    val background: Color,
    val surface: Color,
    val surfaceVar: Color,
    val textPrimary: Color,
    val textSecond: Color,
    val textMuted: Color,
    val neonCyan: Color,
    val neonOrange: Color,
    val neonRed: Color,
    val neonGreen: Color,
    val negative: Color,
    val zeroKey: Color,
    val glassStroke: Color,
    val isDark: Boolean = true,
)

/** Themes the user can pick; the name is what DataStore keeps. */
enum class AppTheme(val labelRes: Int, val descriptionRes: Int, val colors: AppColors) {
    CYBER_DARK(R.string.cyber_active, R.string.extra_dark_desc, AppColors(
        background = Color(0xFF0A0E14), surface = Color(0xFF151B24), surfaceVar = Color(0xFF1F2733),
        textPrimary = Color(0xFFF2F5F8), textSecond = Color(0xFFAAB4C0), textMuted = Color(0xFF6B7684),
        neonCyan = Color(0xFF00E5FF), neonOrange = Color(0xFFFF9100), neonRed = Color(0xFFFF3D57),
        neonGreen = Color(0xFF00E676), negative = Color(0xFFFF5252), zeroKey = Color(0xFFFFB74D),
        glassStroke = Color(0x33FFFFFF))),
    CYANOGEN(R.string.cyanogen_active, R.string.extra_cyan_desc, AppColors(
        background = Color(0xFF000000), surface = Color(0xFF101A1C), surfaceVar = Color(0xFF18282B),
        textPrimary = Color(0xFFFFFFFF), textSecond = Color(0xFFB0C4C8), textMuted = Color(0xFF607D82),
        neonCyan = Color(0xFF33B5E5), neonOrange = Color(0xFF33B5E5), neonRed = Color(0xFFFF4444),
        neonGreen = Color(0xFF99CC00), negative = Color(0xFFFF4444), zeroKey = Color(0xFF33B5E5),
        glassStroke = Color(0x3333B5E5))),
    LIGHT(R.string.extra_light, R.string.extra_light_desc, AppColors(
        background = Color(0xFFF5F7FA), surface = Color(0xFFFFFFFF), surfaceVar = Color(0xFFE4E9EF),
        textPrimary = Color(0xFF12171D), textSecond = Color(0xFF46505C), textMuted = Color(0xFF7D8793),
        neonCyan = Color(0xFF00838F), neonOrange = Color(0xFFD35400), neonRed = Color(0xFFC62828),
        neonGreen = Color(0xFF2E7D32), negative = Color(0xFFC62828), zeroKey = Color(0xFFD35400),
        glassStroke = Color(0x22000000), isDark = false)),
}

val LocalColors = staticCompositionLocalOf { AppTheme.CYBER_DARK.colors }

/** Gives the chosen theme's palette to [LocalColors] and to MaterialTheme. */
@Composable
fun PhoneZenTheme(theme: AppTheme, content: @Composable () -> Unit) {
    val c = theme.colors
    val scheme = (if (c.isDark) darkColorScheme() else lightColorScheme()).copy(
        primary = c.neonOrange, secondary = c.neonCyan, background = c.background, surface = c.surface,
        surfaceVariant = c.surfaceVar, onBackground = c.textPrimary, onSurface = c.textPrimary,
        onSurfaceVariant = c.textSecond, error = c.neonRed,
    )
    CompositionLocalProvider(LocalColors provides c) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
