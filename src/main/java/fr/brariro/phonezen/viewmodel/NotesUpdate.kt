package fr.brariro.phonezen.viewmodel

import fr.brariro.phonezen.data.local.CallNote

/**
 * Keyed as saved and as the recents rows look up (normalize: E.164 in the current region, else the cleaned number).
 */
fun MainViewModel.updateNotes(list: List<CallNote>) {
    // Later notes overwrite earlier ones for the same normalized number
    _notes.value = list.sortedBy { it.timestamp }.associate {
        normalize(it.number) to it.note
    }
}
