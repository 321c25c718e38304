package fr.brariro.phonezen.utils

import android.content.Context
import android.util.Log
import fr.brariro.phonezen.data.model.CountryRules
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gestionnaire singleton pour le chargement des règles de blocage par pays.
 * 
 * Charge les fichiers JSON depuis assets/rules/ selon le code ISO 3166-1 alpha-2
 * (ex: "CA" pour Canada, "FR" pour France...).
 * 
 * Format des fichiers :
 * assets/rules/CA/blocked_prefixes.json
 */
object CountryRulesManager {
    private const val TAG = "CountryRulesManager"

    // Cache des règles chargées (Country Code -> Rules)
    private val rulesCache = mutableMapOf<String, CountryRules>()
    
    // Liste triée des pays dont les règles ont été chargées
    private val availableCountries = mutableListOf<String>()

    private val loadLock = Any()

    /**
     * Charge les règles pour un pays donné.
     * Si déjà chargées, retourne depuis le cache.
     * 
     * @param countryCode Code ISO 3166-1 alpha-2 (ex: "FR", "CA", "US")
     * @param context Contexte Android pour accéder aux assets
     * @return CountryRules contenant les préfixes bloqués et numéros d'urgence
     */
    fun loadRules(countryCode: String, context: Context): CountryRules {
        // Codes are uppercased so "fr" and "FR" share one cache entry; hasRules uppercases the
        // same way.
        val normalizedCode = countryCode.uppercase()

        // One lock guards both the cache and the country list, so each code is loaded once and the
        // list matches the cache.
        return synchronized(loadLock) {
            // Vérifier le cache
            rulesCache[normalizedCode]?.let { return it }

            // Charger les nouvelles règles
            val rules = tryLoadRules(normalizedCode, context)
            // Fallback rules are cached too, so a missing file is not retried until clearCache,
            // and hasRules reports true for that code.
            rulesCache[normalizedCode] = rules

            // Mettre à jour la liste des pays disponibles
            if (!availableCountries.contains(normalizedCode)) {
                availableCountries.add(normalizedCode)
                // The list is re-sorted after each insert, keeping it ordered and free of
                // duplicates.
                availableCountries.sort()
            }

            Log.d(TAG, "Règles chargées pour ${normalizedCode}: ${rules.blockedPrefixes.size} préfixes bloqués, ${rules.emergencyNumbers.size} numéros d'urgence")
            rules
        }
    }

    /**
     * Tente de charger les règles depuis les assets.
     * Recherche d'abord le nouveau format (assets/rules/XX/), puis l'ancien format.
     */
    private fun tryLoadRules(countryCode: String, context: Context): CountryRules {
        // 1. Essai nouveau format (assets/rules/XX/blocked_prefixes.json)
        try {
            // The new format wins. Any exception, including a parse error in a file that is
            // present, falls through to the legacy format.
            val path = "rules/$countryCode/blocked_prefixes.json"
            val content = context.assets.open(path).bufferedReader().use { it.readText() }
            return parseRules(countryCode, content)
        } catch (_: Exception) {
            // Continue vers l'ancien format
        }

        // 2. Essai ancien format (prefixes_blocked_XX.json) pour compatibilité
        try {
            val path = "prefixes_blocked_$countryCode.json"
            val content = context.assets.open(path).bufferedReader().use { it.readText() }
            return parseLegacyRules(countryCode, content)
        } catch (_: Exception) {
            // Continue vers le fallback
        }

        // 3. Fallback: règles minimales
        Log.w(TAG, "Aucun fichier de règles trouvé pour $countryCode")
        // Only the code and name are set here; every other field takes its CountryRules default.
        return CountryRules(
            countryCode = countryCode,
            countryName = getCountryName(countryCode)
        )
    }

    /**
     * Parse le nouveau format JSON.
     */
    private fun parseRules(countryCode: String, json: String): CountryRules {
        val root = JSONObject(json)
        
        val countryName = root.optString("country_name", getCountryName(countryCode))
        
        // A missing array key yields an empty list rather than failing.
        val blockedPrefixes = parseStringList(root.optJSONArray("blocked_prefixes"))
        val telemarketing = parseStringList(root.optJSONArray("telemarketing_prefixes"))
        val emergency = parseStringList(root.optJSONArray("emergency_numbers"))
        val neverBlock = parseStringList(root.optJSONArray("never_block"))
        
        return CountryRules(
            countryCode = countryCode,
            countryName = countryName,
            blockedPrefixes = blockedPrefixes,
            telemarketingPrefixes = telemarketing,
            emergencyNumbers = emergency,
            neverBlock = neverBlock
        )
    }

    /**
     * Parse l'ancien format JSON (compatibilité).
     */
    private fun parseLegacyRules(countryCode: String, json: String): CountryRules {
        val root = JSONObject(json)
        // Legacy files carry no country name, so it always comes from the Locale.
        val countryName = getCountryName(countryCode)
        
        val blocked = mutableListOf<String>()
        val telemarketing = mutableListOf<String>()
        val neverBlock = mutableListOf<String>()

        // PRIORITY_2_NPV_ARCEP -> blocked
        root.optJSONObject("PRIORITY_2_NPV_ARCEP")?.optJSONArray("prefixes")?.let { arr ->
            for (i in 0 until arr.length()) {
                blocked.add(arr.getString(i))
            }
        }

        // PRIORITY_3_COMMERCIAL_FLOTTE -> telemarketing
        root.optJSONObject("PRIORITY_3_COMMERCIAL_FLOTTE")?.optJSONArray("prefixes")?.let { arr ->
            for (i in 0 until arr.length()) {
                telemarketing.add(arr.getString(i))
            }
        }

        // PRIORITY_1_SAFE_LIST -> neverBlock
        root.optJSONObject("PRIORITY_1_SAFE_LIST")?.let { safeList ->
            safeList.optJSONArray("numbers")?.let { arr ->
                for (i in 0 until arr.length()) {
                    neverBlock.add(arr.getString(i))
                }
            }
            // Free prefixes go into neverBlock alongside the explicit numbers.
            safeList.optJSONArray("prefixes_gratuits")?.let { arr ->
                for (i in 0 until arr.length()) {
                    neverBlock.add(arr.getString(i))
                }
            }
        }

        // Numéros d'urgence standards par pays
        val emergencyStandard = when (countryCode) {
            "FR" -> listOf("15", "17", "18", "112", "114", "119", "196")
            "CA" -> listOf("911", "112")
            "US" -> listOf("911", "112")
            "GB" -> listOf("999", "112", "101", "102", "103", "104", "105", "106", "111")
            "DE" -> listOf("110", "112", "115")
            "ES" -> listOf("112", "091", "061", "062", "080")
            "IT" -> listOf("112", "113", "115", "118")
            "NL" -> listOf("112", "100", "101", "102", "103", "104", "105", "106", "107", "108", "109")
            "BE" -> listOf("100", "101", "102", "103", "104", "105", "106", "107", "112")
            "CH" -> listOf("112", "117", "118", "144", "145", "111")
            "PT" -> listOf("112", "113", "115", "118", "119")
            else -> listOf("112")
        }

        // Emergency numbers come from the fixed table above, never from the legacy file; codes
        // outside the table get only "112".
        return CountryRules(
            countryCode = countryCode,
            countryName = countryName,
            blockedPrefixes = blocked,
            telemarketingPrefixes = telemarketing,
            emergencyNumbers = emergencyStandard,
            neverBlock = neverBlock
        )
    }

    private fun parseStringList(array: JSONArray?): List<String> {
        if (array == null) return emptyList()
        val result = mutableListOf<String>()
        for (i in 0 until array.length()) {
            result.add(array.getString(i))
        }
        return result
    }

    /**
     * Retourne le nom du pays à partir du code ISO.
     */
    fun getCountryName(countryCode: String): String {
        return try {
            // The name is given in the device's default language; on exception the raw code is
            // returned.
            Locale("", countryCode).displayCountry
        } catch (_: Exception) {
            countryCode
        }
    }

    /**
     * Retourne la liste des pays pour lesquels des règles sont disponibles.
     */
    fun getAvailableCountries(): List<String> {
        synchronized(loadLock) {
            // A copy is returned, so callers never see later changes.
            return availableCountries.toList()
        }
    }

    /**
     * Vérifie si des règles sont disponibles pour un pays.
     */
    fun hasRules(countryCode: String): Boolean {
        synchronized(loadLock) {
            return rulesCache.containsKey(countryCode.uppercase())
        }
    }

    /**
     * Vide le cache des règles.
     */
    fun clearCache() {
        synchronized(loadLock) {
            // Both are cleared together so the list stays in step with the cache.
            rulesCache.clear()
            availableCountries.clear()
        }
    }

    /**
     * Pré-charge les règles pour une liste de pays.
     */
    fun preloadRules(countries: List<String>, context: Context) {
        // loadRules takes the same lock again, which JVM monitors allow; the whole batch loads
        // without other threads interleaving.
        synchronized(loadLock) {
            countries.forEach { code ->
                loadRules(code, context)
            }
            Log.d(TAG, "Pré-chargement terminé pour ${countries.size} pays")
        }
    }
}
