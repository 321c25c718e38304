package fr.brariro.phonezen.viewmodel

import fr.brariro.phonezen.utils.PhoneUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `toggleFavorite` : bascule l'état favori du groupe du numéro.
 */
internal suspend fun MainViewModel.toggleFavorite(number: String) {
    // Clé de groupe normalisée du numéro.
    val key = PhoneUtils.groupKey(number)
    // Toggles a copy, so favoriteIds itself is not mutated here.
    val set = favoriteIds.toMutableSet()
    if (set.contains(key)) set.remove(key) else set.add(key)
    // Écriture des préférences sur IO.
    withContext(Dispatchers.IO) {
        // commit() writes synchronously, hence IO; its boolean result is ignored, so state updates
        // regardless.
        prefs.edit().putStringSet("favorites", set).commit()
    }

    // Mettre à jour la liste contacts : un contact est favori si au moins un de ses
    // numéros appartient à un groupe favori
    val updated = _contacts.value.map { c ->
        c.copy(isFavorite = c.phoneNumbers.any { PhoneUtils.groupKey(it) in set })
    }
    _contacts.value = updated
    // Most-called favorites come first.
    _favorites.value = updated.filter { it.isFavorite }.sortedByDescending { it.callCount }
}
