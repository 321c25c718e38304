/*
 * Checks the dialer keypad on MainActivity: typing by clicking key labels, placing calls, choosing
 * a SIM when two accounts exist, contact suggestions, voice dialing and the voicemail long-press.
 * Outgoing calls are read back through TestSupport.outgoingCalls, so an empty list proves no call
 * was placed. Voice dialing is simulated by catching the speech-recognition request Robolectric
 * recorded and feeding it a result. Voicemail setup goes through a platform AlertDialog reached
 * with ShadowAlertDialog, not a Compose dialog.
 */
package fr.brariro.phonezen

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.widget.EditText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import fr.brariro.phonezen.TestSupport.outgoingCalls
import fr.brariro.phonezen.TestSupport.vm
import fr.brariro.phonezen.stubs.PhoneProvidersStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import android.app.AlertDialog as PlatformDialog

@RunWith(AndroidJUnit4::class)
class KeypadTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Each character is clicked as a key whose text is that character, so only characters with a
     * key on screen can be typed; the USSD test relies on this for '*' and '#'.
     */
    private fun type(digits: String) = digits.forEach { compose.onNodeWithText(it.toString()).performClick() }
    private fun call() = compose.onNodeWithContentDescription("Appeler").performClick()

    private fun launch(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // waitForIdle lets the first composition finish before a test looks for keys.
        compose.waitForIdle()
        return scenario
    }

    @Test fun oneSimCallsAtOnceAndAnEmptyNumberDoesNothing() {
        TestSupport.phone(); TestSupport.sims(1)
        launch().use {
            // Pressing call with nothing typed must place no call.
            call()
            assertTrue(outgoingCalls().isEmpty())
            type("0612345678"); call()
            // single() also proves that exactly one call was placed.
            assertEquals("tel:0612345678", outgoingCalls().single().address.toString())
        }
    }

    @Test fun twoSimsAskWhichAndCallOnTheChosenAccount() {
        TestSupport.phone()
        val handles = TestSupport.sims(2)
        launch().use {
            type("0612345678"); call()
            // With two SIMs, the first press only opens the chooser.
            assertTrue(outgoingCalls().isEmpty())
            compose.onNodeWithText("Choisir la SIM").assertIsDisplayed()
            // hasAnyAncestor(isDialog()) limits the match to the chooser, so another node with the
            // same text cannot be clicked instead.
            compose.onNode(hasText("SIM 2") and hasAnyAncestor(isDialog())).performClick()
            val record = outgoingCalls().single()
            // handles[1] is the second SIM's account; the choice travels as
            // EXTRA_PHONE_ACCOUNT_HANDLE in the call's extras.
            assertEquals(handles[1], record.extras.getParcelable<android.telecom.PhoneAccountHandle>(android.telecom.TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE))
        }
    }

    @Test fun ussdCodeShowsItsTitle() {
        TestSupport.phone(); TestSupport.sims(1)
        launch().use {
            type("*#06#")
            compose.onNodeWithText("Code USSD").assertIsDisplayed()
        }
    }

    @Test fun threeDigitsSuggestAContactAndTheChipFillsTheNumber() {
        val app = TestSupport.app
        TestSupport.phone(); TestSupport.sims(1)
        PhoneProvidersStub.addContact(app, "Alice Martin", "06 12 34 56 78")
        PhoneProvidersStub.addContact(app, "Bruno Petit", "07 00 00 00 01")
        launch().use { scenario ->
            TestSupport.waitUntil { scenario.vm().contacts.value.size == 2 }
            // The three digits 061 match the start of Alice's number and not Bruno's.
            type("061")
            compose.waitUntil(5000) { compose.onAllNodesWithText("Alice Martin").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Alice Martin").performClick()
            // Clicking the chip puts the contact's number on the keypad in its stored, spaced
            // form.
            compose.onNodeWithText("06 12 34 56 78").assertIsDisplayed()
        }
    }

    private fun speak(scenario: ActivityScenario<MainActivity>, phrase: String) {
        compose.onNodeWithContentDescription("Appel vocal").performClick()
        scenario.onActivity { a ->
            val request = shadowOf(a).nextStartedActivityForResult
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(phrase)))
        }
        compose.waitForIdle()
    }

    @Test fun voiceDialFillsNumbersCallsNamesAndRejectsTheUnknown() {
        val app = TestSupport.app
        TestSupport.phone(); TestSupport.sims(1)
        PhoneProvidersStub.addContact(app, "Alice Martin", "06 12 34 56 78")
        PhoneProvidersStub.addContact(app, "Bruno Petit", "06 98 76 54 32", "01 44 55 66 77")
        launch().use { scenario ->
            TestSupport.waitUntil { scenario.vm().contacts.value.size == 2 }
            speak(scenario, "06 11 22 33 44")
            // A spoken number fills the keypad with its spaces removed and places no call.
            compose.onNodeWithText("0611223344").assertIsDisplayed()
            assertTrue(outgoingCalls().isEmpty())

            speak(scenario, "appelle Alice")
            // A name with a single number is called at once; the address keeps the stored spaces,
            // encoded as %20.
            assertEquals("tel:06%2012%2034%2056%2078", outgoingCalls().single().address.toString())

            speak(scenario, "appelle Bruno")
            // A contact with two numbers opens a picker instead, and picking one places the second
            // call.
            compose.onNodeWithText("Appeler Bruno Petit").assertIsDisplayed()
            compose.onNodeWithText("01 44 55 66 77").performClick()
            assertEquals(2, outgoingCalls().size)

            speak(scenario, "bonjour tout le monde")
            // An unmatched phrase places nothing and shows a toast quoting it.
            assertEquals("Commande non comprise : bonjour tout le monde", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test fun voicemailIsCalledOrConfiguredFirst() {
        TestSupport.phone(); TestSupport.sims(1)
        launch().use {
            // Long-pressing 1 with no voicemail number saved opens a dialog instead of calling.
            compose.onNodeWithText("1").performTouchInput { longClick() }
            compose.waitForIdle()
            assertTrue(outgoingCalls().isEmpty())
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as PlatformDialog
            val input = shadowOf(dialog).view as EditText
            input.setText("abc")
            dialog.getButton(PlatformDialog.BUTTON_POSITIVE).performClick()
            // A non-numeric entry sets an error on the field and keeps the dialog open.
            assertNotNull(input.error)
            assertTrue(dialog.isShowing)
            input.setText("+33 6 99 88 77 66")
            dialog.getButton(PlatformDialog.BUTTON_POSITIVE).performClick()
            assertTrue(!dialog.isShowing)

            compose.onNodeWithText("1").performTouchInput { longClick() }
            compose.waitForIdle()
            // The next long-press calls the saved number with its spaces dropped and + encoded as
            // %2B.
            assertEquals("tel:%2B33699887766", outgoingCalls().single().address.toString())
        }
    }
}
