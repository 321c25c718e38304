/*
 * Walks the Settings tab of MainActivity by its French labels and checks each screen. The screens
 * covered are navigation to each entry and back, whitelist checks and removal, theme choice and
 * its persistence, vacation end dates, default country detection, night hours and the blocked-call
 * list. Each test resets the phone with TestSupport.phone; settings() then launches the activity
 * and opens Réglages, and use closes the scenario. Results are checked on screen and in stored
 * state through AppSettings, CountrySettings, the DataStore file or the database, so renaming a
 * label or a stored key breaks these tests.
 */
package fr.brariro.phonezen

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import fr.brariro.phonezen.data.local.AppDatabase
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.data.local.BlockedCall
import fr.brariro.phonezen.data.model.BlockingProfile
import fr.brariro.phonezen.ui.theme.AppTheme
import fr.brariro.phonezen.utils.CountrySettings
import fr.brariro.phonezen.viewmodel.ThemeViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import androidx.datastore.preferences.preferencesDataStoreFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = TestSupport.app

    /**
     * Returns the scenario so callers can close it with use. The Réglages click only works once
     * the activity has launched.
     */
    private fun settings(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Réglages").performClick()
        return scenario
    }

    /**
     * Entries below the fold must be scrolled into view before they can be clicked.
     */
    private fun open(entry: String) = compose.onNodeWithText(entry).performScrollTo().performClick()
    /**
     * True when no node has exactly this text; used inside waitUntil while lists update
     * asynchronously.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test fun eachEntryOpensItsScreenAndComesBack() {
        TestSupport.phone()
        settings().use {
            // Each pair holds an entry label and a text its screen shows. With no calls inserted,
            // Appels bloqués shows its empty-list text.
            for ((entry, title) in listOf("Numéros signalés" to "Numéros les plus signalés", "Profils de blocage" to "Profils",
                "Appels bloqués" to "Aucun appel bloqué", "Thème" to "Cyber sombre")) {
                open(entry)
                compose.onNodeWithText(title).assertIsDisplayed()
                // Back is found by its content description; Protection confirms the settings root
                // is shown again.
                compose.onNodeWithContentDescription("Retour").performClick()
                compose.onNodeWithText("Protection").assertIsDisplayed()
            }
            open("Liste blanche")
            compose.onNodeWithText("Aucun numéro autorisé").assertIsDisplayed()
            // The whitelist screen's back button is matched as the clickable node next to its
            // title rather than by description.
            compose.onNode(hasClickAction() and hasAnySibling(hasText("Liste blanche"))).performClick()
            compose.onNodeWithText("Protection").assertIsDisplayed()
        }
    }

    @Test fun whitelistChecksEachNumberAndRemovesAfterAsking() {
        TestSupport.phone()
        settings().use {
            open("Liste blanche")
            val field = compose.onNode(hasSetTextAction())
            // The add button is matched as the clickable node next to the text field.
            val add = compose.onNode(hasClickAction() and hasAnySibling(hasSetTextAction()))
            // Adding with an empty field asks for a number.
            add.performClick()
            compose.onNodeWithText("Saisissez un numéro").assertIsDisplayed()
            // "12 34" is too short to add.
            field.performTextInput("12 34"); add.performClick()
            compose.onNodeWithText("Numéro trop court").assertIsDisplayed()
            field.performTextClearance(); field.performTextInput("06 12 34 56 78"); add.performClick()
            compose.onNodeWithText("0612345678").assertIsDisplayed()
            // The number is stored in national form without spaces.
            assertEquals(setOf("0612345678"), AppSettings(app).whitelist)
            // The +33 form of the stored number counts as a duplicate.
            field.performTextInput("+33 6 12 34 56 78"); add.performClick()
            compose.onNodeWithText("Ce numéro est déjà dans la liste").assertIsDisplayed()
            // With no manual country and no SIM, defaultRegion is null (see the country test
            // below), so a national number gets no country.
            CountrySettings(app).set(null, null)
            field.performTextClearance(); field.performTextInput("06 99 99 99 99"); add.performClick()
            compose.onNodeWithText("Numéro sans pays", substring = true).assertIsDisplayed()

            // A removal only happens after the dialog is confirmed.
            compose.onNode(hasClickAction() and hasAnySibling(hasText("0612345678"))).performClick()
            compose.onNodeWithText("Retirer ce numéro ?").assertIsDisplayed()
            // Limiting the match to the dialog picks its confirm button over any node with the
            // same text behind it.
            compose.onNode(hasText("Retirer") and hasAnyAncestor(isDialog())).performClick()
            compose.onNodeWithText("Aucun numéro autorisé").assertIsDisplayed()
            assertTrue(AppSettings(app).whitelist.isEmpty())
        }
    }

    @Test fun aChosenThemeRecoloursAndStays() {
        TestSupport.phone()
        fun theme(s: ActivityScenario<MainActivity>): AppTheme {
            var t: AppTheme? = null
            // onActivity runs synchronously, and ViewModelProvider returns the activity's existing
            // ThemeViewModel, so t is set before the return.
            s.onActivity { t = ViewModelProvider(it)[ThemeViewModel::class.java].theme.value }
            return t!!
        }
        settings().use {
            open("Thème")
            compose.onNodeWithText("Clair").performClick()
            assertEquals(AppTheme.LIGHT, theme(it))
            // Written once DataStore has run the edit (read from the file: the main thread must stay free).
            val file = app.preferencesDataStoreFile("settings")
            TestSupport.waitUntil { file.exists() && String(file.readBytes()).contains("LIGHT") }
            compose.onNodeWithContentDescription("Actif").assertIsDisplayed()
        }
        // Clearing the static factory makes the relaunched activity build a new ThemeViewModel, so
        // LIGHT must come from storage.
        TestSupport.freshViewModels()
        ActivityScenario.launch(MainActivity::class.java).use {
            TestSupport.waitUntil { theme(it) == AppTheme.LIGHT }
        }
    }

    @Test fun vacationWithAnEndDateShowsTheDaysLeft() {
        TestSupport.phone()
        settings().use {
            open("Profils de blocage")
            compose.onNodeWithText("Vacances").performClick()
            compose.onNodeWithText("Choisir").performClick()
            // Choosing vacation shows 7 days left before any end date is picked.
            compose.waitUntil(5000) { !gone("7 jours restants") }
            assertEquals(BlockingProfile.VACATION, AppSettings(app).activeProfile())
            // With the 1 jour option the label becomes the singular "1 jour restant".
            compose.onNodeWithText("1 jour").performClick()
            compose.waitUntil(5000) { !gone("1 jour restant") }
            compose.onNodeWithText("Retirer la date").performScrollTo().performClick()
            // Removing the date hides the countdown and clears hasEndDate.
            compose.waitUntil(5000) { gone("7 jours restants") }
            assertTrue(!AppSettings(app).vacation.hasEndDate)
            // Tapping another profile switches to it directly.
            compose.onNodeWithText("Maison").performScrollTo().performClick()
            assertEquals(BlockingProfile.HOME, AppSettings(app).activeProfile())
        }
    }

    @Test fun theDefaultLineCountryIsManualOrDetectedFromTheSims() {
        // country = null leaves the manual country unset.
        TestSupport.phone(country = null)
        val country = CountrySettings(app)
        // With no manual country and no SIM, defaultRegion returns null.
        assertEquals(null, country.defaultRegion())
        // One SIM with country iso fr gives FR.
        TestSupport.sims(1)
        assertEquals("FR", country.defaultRegion())
        // A manual value wins over the SIM and is upper-cased, so "be" becomes "BE".
        country.set(null, "be")
        assertEquals("BE", country.defaultRegion())
        // Clearing the manual value falls back to the SIM again.
        country.set(null, null)
        assertEquals("FR", country.defaultRegion())
        settings().use {
            compose.onNodeWithText("Détection pays : France · Protection complète").performScrollTo().assertIsDisplayed()
        }
    }

    @Test fun nightHoursWrapAroundTheClock() {
        TestSupport.phone()
        settings().use {
            // The first toggleable node is taken to be the night-hours switch; turning it on shows
            // the 22h–07h window.
            compose.onNode(isToggleable()).performScrollTo().performClick()
            compose.onNodeWithText("Inconnus bloqués de 22h à 07h").performScrollTo().assertIsDisplayed()
            // The start goes 22 + 2 and wraps to 00; the end goes 7 − 8 = −1 and wraps to 23.
            repeat(2) { compose.onNodeWithContentDescription("Début +").performClick() }
            repeat(8) { compose.onNodeWithContentDescription("Fin −").performClick() }
            compose.onNodeWithText("Inconnus bloqués de 00h à 23h").assertIsDisplayed()
            val s = AppSettings(app)
            assertEquals(listOf(true, 0, 23), listOf(s.dndEnabled, s.dndStart, s.dndEnd))
        }
    }

    @Test fun blockedCallsShowDeleteSearchAndClear() {
        TestSupport.phone()
        val dao = AppDatabase.getDatabase(app).blockedCallDao()
        runBlocking {
            // Three calls with different risk levels; each row shows "level · reason".
            dao.insert(BlockedCall(number = "0899123456", type = "PREMIUM", riskLevel = "HIGH", reason = "Numéro surtaxé", timestamp = 3))
            dao.insert(BlockedCall(number = "0162000001", type = "SPAM", riskLevel = "CRITICAL", reason = "Signalé par la communauté", timestamp = 2))
            dao.insert(BlockedCall(number = "0700000009", type = "NIGHT", riskLevel = "LOW", reason = "Nuit calme", timestamp = 1))
        }
        settings().use {
            open("Appels bloqués")
            compose.waitUntil(5000) { !gone("0899123456") }
            compose.onNodeWithText("Critique · Signalé par la communauté").assertIsDisplayed()
            compose.onNodeWithText("Élevé · Numéro surtaxé").assertIsDisplayed()
            // The third delete icon removes the row with timestamp 1, so rows are listed newest
            // first.
            compose.onAllNodesWithContentDescription("Supprimer")[2].performClick()
            compose.waitUntil(5000) { gone("0700000009") }
            // Searching "0899" filters out 0162000001.
            compose.onNode(hasSetTextAction()).performTextInput("0899")
            compose.waitUntil(5000) { gone("0162000001") }
            compose.onNodeWithText("0899123456").assertIsDisplayed()
            // The toolbar icon opens a dialog, and the dialog's button with the same label
            // confirms.
            compose.onNodeWithContentDescription("Tout effacer").performClick()
            compose.onNode(hasText("Tout effacer") and hasAnyAncestor(isDialog())).performClick()
            compose.waitUntil(5000) { !gone("Aucun appel bloqué") }
        }
    }
}


