/*
 * Chooses a region from candidates passed through InternationalNumbers.region, with a manual value
 * always taking priority.
 */
package fr.brariro.phonezen.utils

object CountrySelection {
  fun forLine(manual: String?, sim: String?, fallback: String?): String? =
    InternationalNumbers.region(manual)
      ?: InternationalNumbers.region(sim)
      ?: InternationalNumbers.region(fallback)

  fun withoutLine(manual: String?, simCountries: List<String>): String? {
    val forcedRegion = InternationalNumbers.region(manual)
    if (forcedRegion != null) return forcedRegion
    // Returns null for an empty list, any unmapped entry, or two distinct regions; "FR","FR"
    // yields the FR result.
    return simCountries
      .map(InternationalNumbers::region)
      .takeIf(List<String?>::isNotEmpty)
      ?.takeIf { normalized -> normalized.all { it != null } }
      ?.filterNotNull()
      ?.distinct()
      ?.singleOrNull()
  }
}
