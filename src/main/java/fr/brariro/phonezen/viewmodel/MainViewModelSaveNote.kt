/*
 * Stores a trimmed note for a number, or deletes it when blank.
 */
package fr.brariro.phonezen.viewmodel

import fr.brariro.phonezen.data.local.CallNote
import fr.brariro.phonezen.utils.InternationalNumbers

internal suspend fun MainViewModel.saveNote(n: String, note: String) {
    // Drops any note kept under the frenchLocal variant first.
    InternationalNumbers.frenchLocal(n, null)?.let { db.callNoteDao().deleteNote(it) }
    if (note.isBlank()) db.callNoteDao().deleteNote(n)
    else db.callNoteDao().upsert(CallNote(n, note.trim()))
}
