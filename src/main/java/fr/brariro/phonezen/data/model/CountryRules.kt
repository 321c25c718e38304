package fr.brariro.phonezen.data.model

/**
 * Règles spécifiques par pays pour le filtrage des numéros.
 * Chaque pays définit :
 * - Ses préfixes de numéros surtaxés à bloquer
 * - Ses préfixes de télémarketing
 * - Ses numéros d'urgence
 * - Les numéros à ne jamais bloquer
 */
data class CountryRules(
    /** Code du pays */
    val countryCode: String,

    /** Nom du pays */
    val countryName: String,

    /** Préfixes de numéros premium/surtaxés à bloquer */
    val blockedPrefixes: List<String> = emptyList(),

    /** Préfixes de télémarketing connus */
    val telemarketingPrefixes: List<String> = emptyList(),

    /** Numéros d'urgence */
    val emergencyNumbers: List<String> = emptyList(),

    /** Numéros à ne jamais bloquer */
    val neverBlock: List<String> = emptyList()
) {
    /**
     * Vérifie si un numéro est un numéro d'urgence pour ce pays
     */
    fun isEmergency(number: String): Boolean {
        if (number.isBlank()) return false

        // Only the number itself; the other checks only add the plus-sign variants.
        return emergencyNumbers.any { emergency ->
            number == emergency ||
            (emergency.startsWith("+") && number == emergency.substring(1)) ||
            (number.startsWith("+") && number == "+${emergency}")
        }
    }

    /**
     * Vérifie si un numéro doit être bloqué selon les règles du pays
     */
    fun shouldBlock(number: String): Boolean {
        // No normalisation is done, so a prefix only matches numbers written in the same form, for
        // example with or without a leading plus.
        if (number.isBlank()) return false

        // Vérifier les préfixes surtaxés
        if (blockedPrefixes.any { number.startsWith(it) }) return true

        // Vérifier les préfixes télémarketing
        if (telemarketingPrefixes.any { number.startsWith(it) }) return true

        return false
    }

    /**
     * Vérifie si un numéro est dans la liste blanche
     */
    fun shouldAllow(number: String): Boolean {
        if (number.isBlank()) return false

        // An allowed entry matches as a prefix or the whole number.
        return neverBlock.any { allowed ->
            number == allowed || number.startsWith(allowed)
        }
    }

    /**
     * Tous les préfixes bloqués (premium + télémarketing)
     */
    fun getAllBlockedPrefixes(): List<String> {
        // Premium prefixes come first. Duplicates between the two lists are kept.
        return blockedPrefixes + telemarketingPrefixes
    }
}
