/*
 * UI tests for the Recents and Contacts tabs and for the onboarding flow on MainActivity. launch
 * waits for a caller-chosen view model condition before clicking a tab. logCalls seeds one contact
 * and three call log entries across two numbers, so most tests start with two Recents rows: Alice
 * Martin with two calls, then 0700000001. Row actions go through menu, and results are checked in
 * the provider, the Room database or the outgoing calls, not only on screen.
 */
package fr.brariro.phonezen

import android.Manifest
import android.app.role.RoleManager
import android.provider.CallLog
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import fr.brariro.phonezen.TestSupport.outgoingCalls
import fr.brariro.phonezen.TestSupport.visibleTexts
import fr.brariro.phonezen.TestSupport.vm
import fr.brariro.phonezen.data.local.AppDatabase
import fr.brariro.phonezen.stubs.PhoneProvidersStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class RecentsContactsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use reads TestSupport.app at that moment.
     */
    private val app get() = TestSupport.app

    /**
     * The default condition is the end of loading; tests that need rows pass a count on callGroups
     * or contacts instead.
     */
    private fun launch(tab: String?, loaded: (ActivityScenario<MainActivity>) -> Boolean = { !it.vm().isLoading.value }): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        TestSupport.waitUntil { loaded(scenario) }
        compose.waitForIdle()
        // A null tab leaves the first screen as it is, which the onboarding test needs.
        tab?.let { compose.onNodeWithText(it).performClick() }
        return scenario
    }

    private fun menu(row: Int, item: String) {
        // row indexes the Menu buttons in screen order, 0 being the top row.
        compose.onAllNodesWithContentDescription("Menu")[row].performClick()
        compose.onNodeWithText(item).performClick()
    }

    private fun logCalls() {
        TestSupport.phone(); TestSupport.sims(1)
        PhoneProvidersStub.addContact(app, "Alice Martin", "06 12 34 56 78")
        PhoneProvidersStub.addCall(app, "0612345678", CallLog.Calls.INCOMING_TYPE, 120)
        PhoneProvidersStub.addCall(app, "0700000001", CallLog.Calls.MISSED_TYPE, 60)
        PhoneProvidersStub.addCall(app, "0612345678", CallLog.Calls.OUTGOING_TYPE, 5)
    }

    /**
     * Reads the NUMBER column straight from the call log provider, so deletions are checked where
     * they are stored.
     */
    private fun callLogNumbers() = app.contentResolver.query(CallLog.Calls.CONTENT_URI, arrayOf(CallLog.Calls.NUMBER), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test fun recentsGroupsFiltersAndCallsBack() {
        logCalls()
        launch("Récents") { it.vm().callGroups.value.size == 2 }.use {
            val texts = compose.visibleTexts()
            // Alice's row, holding both calls of her number, sits above the single missed call.
            assertTrue(texts.indexOf("Alice Martin (2)") < texts.indexOf("0700000001"))
            // The Manqués filter leaves only the missed call, so the first Appeler button calls
            // 0700000001.
            compose.onNodeWithText("Manqués").performClick()
            compose.onNodeWithText("0700000001").assertIsDisplayed()
            assertTrue(compose.onAllNodesWithText("Alice Martin (2)").fetchSemanticsNodes().isEmpty())
            compose.onAllNodesWithContentDescription("Appeler")[0].performClick()
            assertEquals("tel:0700000001", outgoingCalls().single().address.toString())
        }
    }

    @Test fun notesShowAndSelectedGroupsAreDeleted() {
        logCalls()
        launch("Récents") { it.vm().callGroups.value.size == 2 }.use {
            // Row 0 is Alice's group.
            menu(0, "Note")
            compose.onNode(hasSetTextAction()).performTextInput("Rappeler lundi")
            compose.onNodeWithText("Enregistrer").performClick()
            // A saved note appears under its row with the 📝 prefix.
            compose.waitUntil(5000) { compose.onAllNodesWithText("📝 Rappeler lundi").fetchSemanticsNodes().isNotEmpty() }

            // A long press starts selection and a plain click adds the second row, giving 2
            // sélectionnés.
            compose.onNodeWithText("Alice Martin (2)").performTouchInput { longClick() }
            compose.onNodeWithText("0700000001").performClick()
            compose.onNodeWithText("2 sélectionnés").assertIsDisplayed()
            compose.onAllNodesWithContentDescription("Supprimer")[0].performClick()
            // The first Supprimer is the toolbar action; the one inside the dialog confirms it.
            compose.onNode(hasText("Supprimer") and hasAnyAncestor(isDialog())).performClick()
            // Deleting both groups must empty the call log, not only the list.
            compose.waitUntil(5000) { callLogNumbers().isEmpty() }
            assertTrue(compose.onAllNodesWithText("0700000001").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test fun reportingBlocksTheNumberAndRecordsIt() {
        logCalls()
        launch("Récents") { it.vm().callGroups.value.size == 2 }.use {
            // Row 1 is 0700000001, and reporting stores it in its +33 form.
            menu(1, "Signaler comme indésirable")
            val db = AppDatabase.getDatabase(app)
            compose.waitUntil(5000) { runBlocking { db.blockedNumberDao().list() }.isNotEmpty() }
            assertEquals("+33700000001", runBlocking { db.blockedNumberDao().list() }.single().phoneNumber)
            // The history row is written after the blocked number.
            compose.waitUntil(5000) { runBlocking { db.blockedCallDao().getAllBlockedCalls().first() }.isNotEmpty() }
            val history = runBlocking { db.blockedCallDao().getAllBlockedCalls().first() }
            assertEquals("+33700000001", history.single().number)
            compose.onNodeWithText("Réglages").performClick()
            compose.onNodeWithText("Appels bloqués").performScrollTo().performClick()
            // The blocked calls screen lists the entry with its level and reason.
            compose.waitUntil(5000) { compose.onAllNodesWithText("Moyen · Signalé: Indésirable").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test fun contactsShowFavoritesLettersAndPickANumber() {
        TestSupport.phone(); TestSupport.sims(1)
        PhoneProvidersStub.addContact(app, "Alice Martin", "06 12 34 56 78")
        PhoneProvidersStub.addContact(app, "Bruno Petit", "06 98 76 54 32", "01 44 55 66 77")
        // The favorite is written straight to preferences under 612345678, the key groupKey gives
        // Alice's number with region FR.
        app.getSharedPreferences("phonezen_prefs", 0).edit().putStringSet("favorites", setOf("612345678")).commit()
        launch("Contacts") { it.vm().contacts.value.size == 2 }.use {
            val texts = compose.visibleTexts()
            // Favorites get their own header and a star, and the full list is split under letter
            // headers.
            assertTrue(texts.containsAll(listOf("Favoris", "★ Alice Martin", "A", "B", "Bruno Petit")))
            compose.onNodeWithText("Bruno Petit").performClick()
            compose.onNodeWithText("Appeler Bruno Petit").assertIsDisplayed()
            compose.onNodeWithText("01 44 55 66 77").performClick()
            // The chosen number is dialed in its stored form, with spaces encoded as %20.
            assertEquals("tel:01%2044%2055%2066%2077", outgoingCalls().single().address.toString())
        }
    }

    @Test fun aContactIsAddedFromRecentsThenRenamed() {
        logCalls()
        launch("Récents") { it.vm().callGroups.value.size == 2 }.use { scenario ->
            menu(1, "Ajouter aux contacts")
            // Saving with an empty name is refused with an inline message.
            compose.onNodeWithText("Enregistrer").performClick()
            compose.onNodeWithText("Le nom est obligatoire").assertIsDisplayed()
            // Only the name is typed; the final assertion shows the contact keeps the row's
            // number.
            compose.onNode(hasSetTextAction() and hasText("Nom")).performTextInput("Chloé Durand")
            compose.onNodeWithText("Enregistrer").performClick()
            compose.waitUntil(5000) { scenario.vm().contacts.value.any { it.name == "Chloé Durand" } }
            compose.onNodeWithText("Contacts").performClick()
            compose.onNodeWithText("Chloé Durand").assertIsDisplayed()

            compose.onNodeWithText("Récents").performClick()
            // Row 1 now belongs to the new contact, and its menu is used to edit it.
            menu(1, "Modifier le contact")
            compose.waitUntil(5000) { compose.onAllNodesWithText("Chloé Durand").fetchSemanticsNodes().isNotEmpty() }
            // The field is cleared first because it opens holding the current name.
            compose.onNode(hasSetTextAction() and hasText("Nom")).performTextClearance()
            compose.onNode(hasSetTextAction() and hasText("Nom")).performTextInput("Chloé Roux")
            compose.onNodeWithText("Enregistrer").performClick()
            compose.waitUntil(5000) { scenario.vm().contacts.value.any { it.name == "Chloé Roux" } }
            // Renaming leaves the number as it was saved from the Recents row.
            assertEquals(listOf("0700000001"), scenario.vm().contacts.value.first { it.name == "Chloé Roux" }.phoneNumbers)
        }
    }

    @Test fun onboardingAsksEachPermissionThenLeadsToTheKeypad() {
        TestSupport.phone(granted = false)
        // The dialer role must be available for the role request to be started.
        shadowOf(app.getSystemService(RoleManager::class.java)).addAvailableRole(RoleManager.ROLE_DIALER)
        launch(null).use { scenario ->
            compose.onNodeWithText("Téléphone par défaut").performClick()
            // Each onboarding step starts its own system request: the role step uses REQUEST_ROLE,
            // and the next two each ask for one permission.
            scenario.onActivity { assertEquals("android.app.role.action.REQUEST_ROLE", shadowOf(it).nextStartedActivityForResult.intent.action) }
            compose.onNodeWithText("Contacts").performClick()
            scenario.onActivity {
                assertTrue(Manifest.permission.READ_CONTACTS in shadowOf(it).lastRequestedPermission.requestedPermissions)
            }
            compose.onNodeWithText("Journal d’appels").performClick()
            scenario.onActivity {
                assertTrue(Manifest.permission.READ_CALL_LOG in shadowOf(it).lastRequestedPermission.requestedPermissions)
            }
            // Terminer leaves onboarding even though nothing was granted and lands on the main
            // tabs.
            compose.onNodeWithText("Terminer").performClick()
            compose.onNodeWithText("Récents").assertIsDisplayed()
        }
    }
}


