/*
 * Holds background, border, icon and label together for one displayed risk appearance.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class RiskStyle(
    val bg: Color,
    val border: Color,
    val icon: ImageVector,
    val label: String,
)
