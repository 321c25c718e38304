package fr.brariro.phonezen.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// ─── Trust style helpers ──────────────────────────────────────────────────────

/** Visual trust style: background, border, icon and labels. */
internal data class TrustStyle(
  val bg: Color,
  val border: Color,
  val icon: ImageVector,
  val label: String,
  val sublabel: String?,
)
