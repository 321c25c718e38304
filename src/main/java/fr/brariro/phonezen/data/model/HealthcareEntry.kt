package fr.brariro.phonezen.data.model

/**
 * Entrée d'un établissement de santé.
 */
data class HealthcareEntry(
    /** Identifiant unique */
    val id: String,

    /** Numéro de téléphone */
    val number: String? = null,

    /** Préfixe du numéro (si entrée de type préfixe) */
    val prefix: String? = null,

    /** Nom de l'établissement */
    val name: String,

    /** Type d'établissement */
    val type: String = "hospital",

    /** Région ou ville */
    val region: String = "France",

    /** Est-ce un numéro vérifié ? */
    val verified: Boolean = true,

    /** Source de vérification */
    val source: String = "official",

    /** Date de synchronisation */
    val syncedAt: Long = 0
)
