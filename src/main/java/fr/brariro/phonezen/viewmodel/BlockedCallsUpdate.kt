/*
 * Replaces the view model's blocked-call list with the given list.
 */
package fr.brariro.phonezen.viewmodel

import fr.brariro.phonezen.data.local.BlockedCall

fun MainViewModel.updateBlockedCalls(list: List<BlockedCall>) {
    _blockedCalls.value = list
}
