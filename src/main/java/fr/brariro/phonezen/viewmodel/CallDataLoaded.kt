/*
 * Publishes a finished load in one pass: call groups, dialpad index, contacts and favorites, then
 * clears the loading flag.
 */
package fr.brariro.phonezen.viewmodel

import fr.brariro.phonezen.data.model.CallGroup
import fr.brariro.phonezen.data.model.Contact

fun MainViewModel.applyLoadedData(
    groups: List<CallGroup>,
    preparedDialpadIndex: List<MainViewModel.DialpadEntry>,
    contactsList: List<Contact>
) {
    _callGroups.value = groups
    dialpadIndex = preparedDialpadIndex
    _contacts.value = contactsList
    // Favorites are the favorite contacts, most-called first.
    _favorites.value = contactsList.filter { it.isFavorite }.sortedByDescending { it.callCount }
    _isLoading.value = false
}
