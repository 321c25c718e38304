/*
 * Removes every call group whose number exactly equals the given string.
 */
package fr.brariro.phonezen.viewmodel

internal fun MainViewModel.removeCallGroup(number: String) {
    _callGroups.value = _callGroups.value.filter { it.number != number }
}
