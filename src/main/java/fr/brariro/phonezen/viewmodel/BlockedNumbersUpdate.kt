/*
 * Replaces the view model's blocked-number list with the given list.
 */
package fr.brariro.phonezen.viewmodel

import fr.brariro.phonezen.data.model.BlockedNumber

fun MainViewModel.updateBlockedNumbers(list: List<BlockedNumber>) {
    _blockedNumbers.value = list
}
