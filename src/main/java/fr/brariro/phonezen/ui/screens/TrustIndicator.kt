package fr.brariro.phonezen.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Icon, colour and label resource shown for a trust level. */
private data class TrustIndicator(
    val icon: ImageVector,
    val color: Color,
    val labelRes: Int,
)
