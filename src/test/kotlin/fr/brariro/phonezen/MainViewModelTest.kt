/*
 * Tests MainViewModel and its helpers without any UI. loaded() builds a view model, starts
 * loadData and waits until isLoading turns false, after which contacts, call groups, favorites and
 * notes can be read. Several tests set PhoneUtils.regionProvider, which decides whether a local
 * number such as 0612345678 joins its +33 form; with null it stays an unresolved key.
 * switchFavorite and setNote finish asynchronously, so each is followed by waitUntil before any
 * assertion.
 */
package fr.brariro.phonezen

import android.provider.CallLog
import androidx.test.ext.junit.runners.AndroidJUnit4
import fr.brariro.phonezen.stubs.PhoneProvidersStub
import fr.brariro.phonezen.util.VoiceDialHelper
import fr.brariro.phonezen.utils.PhoneUtils
import fr.brariro.phonezen.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainViewModelTest {
    private fun loaded(): MainViewModel {
        val vm = MainViewModel(TestSupport.app)
        vm.loadData(TestSupport.app)
        TestSupport.waitUntil { !vm.isLoading.value }
        return vm
    }

    @Test fun favoritesAndNotesPersistAcrossReload() {
        TestSupport.phone()
        PhoneUtils.regionProvider = { "FR" }
        PhoneProvidersStub.addContact(TestSupport.app, "Alice Martin", "06 12 34 56 78")
        PhoneProvidersStub.addCall(TestSupport.app, "0612345678", CallLog.Calls.INCOMING_TYPE, 5)
        val vm = loaded()
        // The favorite uses the +33 form while the note uses 0612345678; the reload shows that
        // both land on the same contact.
        vm.switchFavorite("+33612345678")
        vm.setNote("0612345678", "  rappeler lundi ")
        TestSupport.waitUntil { vm.favorites.value.isNotEmpty() && vm.notes.value.isNotEmpty() }

        // A second view model can only see what was persisted, so this checks storage rather than
        // in-memory state.
        val again = loaded()
        TestSupport.waitUntil { again.notes.value.isNotEmpty() }
        assertEquals(listOf("Alice Martin"), again.favorites.value.map { it.name })
        // callCount is 1 because exactly one call log entry was added for this number.
        assertEquals(1, again.favorites.value.single().callCount)
        // The note comes back trimmed and keyed by the +33 form, although it was set with the
        // local form.
        assertEquals("rappeler lundi", again.notes.value["+33612345678"])

        // A blank note removes the entry, and switching an existing favorite removes it, here
        // through a third spelling of the number.
        again.setNote("+33 6 12 34 56 78", " ")
        again.switchFavorite("0612345678")
        TestSupport.waitUntil { again.notes.value.isEmpty() && again.favorites.value.isEmpty() }
        again.forceReload(TestSupport.app)
        TestSupport.waitUntil { !again.isLoading.value }
        assertTrue(again.favorites.value.isEmpty())

        // With no region the number cannot be resolved, so the test reads the key through
        // normalizeNumber instead of writing it out.
        PhoneUtils.regionProvider = { null }
        again.setNote("0655443322", "rappel")
        TestSupport.waitUntil { again.notes.value.isNotEmpty() }
        assertEquals("rappel", again.notes.value[PhoneUtils.normalizeNumber("0655443322")])
    }

    @Test fun aReloadAskedDuringALoadRunsOnceAfter() {
        TestSupport.phone()
        val vm = MainViewModel(TestSupport.app)
        // loadData is called again while the first load may still run; the contact added in
        // between must still appear, so that request is not dropped.
        vm.loadData(TestSupport.app)
        PhoneProvidersStub.addContact(TestSupport.app, "Chloé Durand", "0700000001")
        vm.loadData(TestSupport.app)
        TestSupport.waitUntil { vm.contacts.value.isNotEmpty() }
        assertEquals("Chloé Durand", vm.contacts.value.single().name)
    }

    @Test fun callLogIsGroupedByNumberNewestFirst() {
        TestSupport.phone()
        PhoneUtils.regionProvider = { "FR" }
        val app = TestSupport.app
        PhoneProvidersStub.addCall(app, "0612345678", CallLog.Calls.MISSED_TYPE, 60)
        PhoneProvidersStub.addCall(app, "0700000001", CallLog.Calls.OUTGOING_TYPE, 30)
        PhoneProvidersStub.addCall(app, "+33612345678", CallLog.Calls.INCOMING_TYPE, 5)
        val groups = loaded().callGroups.value
        // 0612345678 and +33612345678 merge into one group of 2, listed under the +33 form of its
        // last-added entry and placed ahead of 0700000001.
        assertEquals(listOf("+33612345678", "0700000001"), groups.map { it.number })
        assertEquals(listOf(2, 1), groups.map { it.count })
    }

    @Test fun favoriteKeysJoinTheFormsOfOneNumber() {
        PhoneUtils.regionProvider = { "FR" }
        assertEquals(PhoneUtils.groupKey("06 12 34 56 78"), PhoneUtils.groupKey("+33612345678"))
        // With region FR the key keeps only 612345678, the same for both spellings, while a
        // foreign number keeps its full international form.
        assertEquals("612345678", PhoneUtils.groupKey("0612345678"))
        assertEquals("+4915112345678", PhoneUtils.groupKey("+49 151 12345678"))
        PhoneUtils.regionProvider = { null }
        // Without a region the key is marked UNRESOLVED with ZZ and keeps the digits with spaces
        // removed.
        assertEquals("UNRESOLVED:ZZ:0612345678", PhoneUtils.groupKey("06 12 34 56 78"))
    }

    @Test fun voiceCommandsAreReadOrRefused() {
        // parseCommand trims the phrase and strips a leading call word such as Appelle or appeler
        // le. It returns the rest, or null for other phrases or an empty name.
        assertEquals("06 12 34 56 78", VoiceDialHelper.parseCommand(" 06 12 34 56 78 "))
        assertEquals("Marie Curie", VoiceDialHelper.parseCommand("Appelle Marie Curie"))
        assertEquals("0612345678", VoiceDialHelper.parseCommand("appeler le 0612345678"))
        assertNull(VoiceDialHelper.parseCommand("quelle heure est-il"))
        assertNull(VoiceDialHelper.parseCommand("appelle "))
        // isPhoneNumber accepts +, spaces and digits, but rejects 12 as too few digits and rejects
        // letters.
        assertTrue(VoiceDialHelper.isPhoneNumber("+33 6 12"))
        assertFalse(VoiceDialHelper.isPhoneNumber("12"))
        assertFalse(VoiceDialHelper.isPhoneNumber("Marie"))
    }

    @Test fun keypadSuggestionsMatchDigitsAndNameLetters() {
        TestSupport.phone()
        val app = TestSupport.app
        PhoneProvidersStub.addContact(app, "Élise Roux", "0700000001")
        PhoneProvidersStub.addContact(app, "Marc Bon", "06 12 34 56 78")
        PhoneProvidersStub.addContact(app, "Hôtel Lumière", "04 78 61 00 00")
        PhoneProvidersStub.addContact(app, "Zoé Blanc", "+33 6 99 88 77 66")
        val vm = loaded()
        // On a phone keypad 354 spells ELI, so Élise matches with her accent ignored. 1234 falls
        // inside Marc's digits and 061 is their start. 0699 finds Zoé's +33 number through its
        // national form, and 12 yields nothing.
        assertEquals(listOf("Élise Roux"), vm.findSuggestions("354").map { it.name })
        assertEquals(listOf("Marc Bon"), vm.findSuggestions("1234").map { it.name })
        assertEquals(listOf("Marc Bon"), vm.findSuggestions("061").map { it.name })
        assertEquals(listOf("Zoé Blanc"), vm.findSuggestions("0699").map { it.name })
        assertTrue(vm.findSuggestions("12").isEmpty())
        assertEquals(listOf("Élise Roux"), vm.findContactsByName("elise").map { it.name })
    }
}
