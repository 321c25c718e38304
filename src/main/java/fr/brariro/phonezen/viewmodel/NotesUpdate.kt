package fr.brariro.phonezen.viewmodel

import fr.brariro.phonezen.data.local.CallNote
import fr.brariro.phonezen.utils.InternationalNumbers

/**
 * When e164 returns null, the note is keyed by its raw number.
 */
fun MainViewModel.updateNotes(list: List<CallNote>) {
    // Later notes overwrite earlier ones for the same normalized number
    _notes.value = list.sortedBy { it.timestamp }.associate {
        (InternationalNumbers.e164(it.number, "FR") ?: it.number) to it.note
    }
}
