package fr.brariro.phonezen.utils

import android.content.Context
import android.util.LruCache

object ContactResolver {
  private val cache = object : LruCache<String, String>(CACHE_SIZE) {}

  /**
   * Retourne le nom affiché du contact s'il est connu, sinon null.
   * Utilise un cache LRU pour éviter les lookups répétés.
   */
  fun resolveName(context: Context, rawNumber: String?): String? {
    val number = rawNumber?.trim().orEmpty()
    if (number.isBlank()) return null

    // The cache is keyed by the normalized form, so numbers that normalize alike share one entry.
    val normalized = PhoneUtils.normalizeNumber(number)

    // Vérifier le cache d'abord
    val cached = cache.get(normalized)
    if (cached != null) {
      return if (cached != NOT_FOUND) cached else null
    }

    // Recherche du nom dans les contacts
    val name = try {
      PhoneUtils.lookupContactName(context, normalized)
    } catch (e: Exception) {
      // Any lookup failure counts as not found and is cached that way until clear() is called.
      null
    }

    // Mettre en cache (même les échecs, pour éviter de re-chercher)
    cache.put(normalized, name ?: NOT_FOUND)

    return name
  }

  /**
   * Retourne un libellé lisible : nom du contact si trouvé, sinon le numéro.
   */
  fun displayName(context: Context, rawNumber: String?): String {
    val number = rawNumber?.trim().orEmpty()
    return resolveName(context, number) ?: number.ifBlank { "Numéro inconnu" }
  }

  /**
   * Vide le cache de résolution.
   */
  fun clear() = cache.evictAll()

  /**
   * Android's LruCache rejects null values, so this sentinel marks a cached miss, and resolveName
   * turns it back into null.
   */
  private const val NOT_FOUND = "\u0000" // Sentinelle distincte de null
  private const val CACHE_SIZE = 300
}
