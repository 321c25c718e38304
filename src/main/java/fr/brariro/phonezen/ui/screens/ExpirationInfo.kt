package fr.brariro.phonezen.ui.screens

/** Informations d'expiration formatées pour l'affichage. */
internal data class ExpirationInfo(
    val expiresDateFormatted: String,
    val daysRemainingLabel: String,
    val fractionRemaining: Float,
    val totalDurationLabel: String
)
