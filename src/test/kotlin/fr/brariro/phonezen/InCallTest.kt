/*
 * Drives the in-call screen against a fake telecom layer. FakeTelecom builds android.telecom.Call
 * objects whose adapter is a dynamic proxy and hands them to PhoneZenInCallService through
 * onCallAdded. Each answer, hold, reject or DTMF request the app sends is turned into a state
 * change fed back through the Robolectric shadow. Tests ring calls, launch InCallActivity and
 * click controls by content description, then assert on the Call state or on text shown by
 * Compose.
 */
package fr.brariro.phonezen

import android.net.Uri
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.InCallAdapter
import android.telecom.Phone
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.internal.telecom.IInCallAdapter
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.data.model.CallPopupMode
import fr.brariro.phonezen.incall.CallManager
import fr.brariro.phonezen.incall.InCallActivity
import fr.brariro.phonezen.incall.PhoneZenInCallService
import fr.brariro.phonezen.stubs.PhoneProvidersStub
import fr.brariro.phonezen.utils.ContactResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.lang.reflect.Proxy

/** Android's telecom side for the tests: it answers the app's requests on a call by changing its state. */
private class FakeTelecom(val service: PhoneZenInCallService) {
    /**
     * Calls keyed by the id given in ring; the proxy looks them up by the first String argument of
     * each adapter request.
     */
    private val calls = mutableMapOf<String, Call>()
    /**
     * DTMF characters the app asked to play, in request order.
     */
    val tones = mutableListOf<Char>()
    /**
     * Every IInCallAdapter method lands here, and a first argument that is a String is taken as
     * the call id. Methods not listed are ignored. For a listed request, call!! throws if the id
     * was never created by ring.
     */
    private val adapter = InCallAdapter(Proxy.newProxyInstance(IInCallAdapter::class.java.classLoader, arrayOf(IInCallAdapter::class.java)) { _, m, args ->
        val call = (args?.firstOrNull() as? String)?.let(calls::get)
        when (m.name) {
            "answerCall", "unholdCall" -> set(call!!, Call.STATE_ACTIVE)
            "holdCall" -> set(call!!, Call.STATE_HOLDING)
            "rejectCall", "disconnectCall" -> end(call!!)
            "playDtmfTone" -> tones += args!![1] as Char
        }
        // A proxy must return a value that fits the declared return type, so Boolean and Int
        // methods get false and 0, String methods get a fixed text and all others get null.
        when (m.returnType) { Boolean::class.javaPrimitiveType -> false; Int::class.javaPrimitiveType -> 0; String::class.java -> "adapter"; else -> null }
    } as IInCallAdapter)

    /**
     * Ids come from the map size, so the third ring in a test gets call2; end never removes
     * entries, so ids stay unique within a test.
     */
    fun ring(number: String): Call {
        val id = "call${calls.size}"
        // Reflection calls Call's constructor directly with a null Phone and the proxy adapter, so
        // the app's requests on this call reach the handler above.
        val call = ReflectionHelpers.callConstructor(Call::class.java, from(Phone::class.java, null), from(String::class.java, id),
            from(InCallAdapter::class.java, adapter), from(String::class.java, "fr.brariro.phonezen"), from(Int::class.javaPrimitiveType, 34))
        // The handle carries the number as a tel: URI; the caller text checked below comes from
        // it, with +33612345678 shown as Alice Martin.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null)).build())
        shadowOf(call).setState(Call.STATE_RINGING)
        calls[id] = call
        // The state is set to ringing before onCallAdded, so the service first sees the call as
        // incoming.
        service.onCallAdded(call)
        return call
    }

    /**
     * setState changes what call.state returns, and triggerStateChanged also notifies the
     * callbacks registered on the call.
     */
    fun set(call: Call, state: Int) { shadowOf(call).setState(state); shadowOf(call).triggerStateChanged(state) }
    /**
     * The call is disconnected before onCallRemoved, so listeners see the final state before the
     * call leaves the service.
     */
    fun end(call: Call) { set(call, Call.STATE_DISCONNECTED); service.onCallRemoved(call) }
    /** Android tells the service of its new audio state after a mute or route request. */
    fun audioChanged() = service.onCallAudioStateChanged(service.callAudioState)
}

@RunWith(AndroidJUnit4::class)
class InCallTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var telecom: FakeTelecom

    /**
     * CallManager's flows and the contact cache are reset here because they live in objects that
     * outlast one test.
     */
    @Before fun phone() {
        TestSupport.phone()
        CallManager.calls.value = emptyList(); CallManager.audioState.value = null
        ContactResolver.clear()
        PhoneProvidersStub.addContact(TestSupport.app, "Alice Martin", "06 12 34 56 78")
        telecom = FakeTelecom(Robolectric.setupService(PhoneZenInCallService::class.java))
    }

    /** The screen closes once Android has no call left. */
    private fun closed(scenario: ActivityScenario<InCallActivity>) {
        // The activity is captured from onActivity so that waitUntil can poll isFinishing from the
        // test thread.
        lateinit var activity: InCallActivity
        scenario.onActivity { activity = it }
        compose.waitUntil(5000) { activity.isFinishing }
    }

    /**
     * Polls for up to 5000 ms because call state changes reach Compose asynchronously, and
     * onAllNodes does not fail while the text is still absent.
     */
    private fun shown(text: String) = compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(label: String) = compose.onNodeWithContentDescription(label).performClick()

    @Test fun anIncomingCallShowsTheCallerInTheChosenModeAndIsAnsweredOrRejected() {
        AppSettings(TestSupport.app).popupMode = CallPopupMode.COMPACT
        val call = telecom.ring("+33612345678")
        // Ringing alone must start InCallActivity; the intent Robolectric recorded is checked
        // before the test launches the screen itself.
        assertEquals(InCallActivity::class.java.name, shadowOf(TestSupport.app).nextStartedActivity.component!!.className)
        ActivityScenario.launch(InCallActivity::class.java).use { scenario ->
            shown("Alice Martin"); shown("Dans vos contacts"); shown("Appel entrant")
            click("Répondre")
            assertEquals(Call.STATE_ACTIVE, call.state)
            shown("En communication")
            // The first call ends before the second rings, so the second shows as a plain incoming
            // call rather than a waiting one.
            telecom.end(call)
            val second = telecom.ring("0700000001")
            shown("Numéro hors contacts")
            click("Refuser")
            assertEquals(Call.STATE_DISCONNECTED, second.state)
            // After rejecting the only call, the activity must finish by itself.
            closed(scenario)
        }
    }

    @Test fun activeCallControlsWorkThroughTheAudioState() {
        // The block entry is stored in +33 form while the call rings as 0633445566, so the Suspect
        // label depends on both forms being matched.
        AppSettings(TestSupport.app).communityBlocked = setOf("+33633445566")
        val call = telecom.ring("0633445566")
        ActivityScenario.launch(InCallActivity::class.java).use { scenario ->
            shown("Suspect")
            click("Répondre")
            // Muting only sends a request; audioChanged replays the service's audio state to the
            // app, and that is what changes the label.
            click("Muet"); telecom.audioChanged()
            shown("Micro coupé")
            assertTrue(telecom.service.callAudioState.isMuted)
            click("HP"); telecom.audioChanged()
            shown("Haut-parleur")
            assertEquals(CallAudioState.ROUTE_SPEAKER, telecom.service.callAudioState.route)
            click("Attente")
            assertEquals(Call.STATE_HOLDING, call.state)
            shown("Reprendre")
            click("Reprendre")
            // Tapping 5 on the in-call keypad reaches the adapter's playDtmfTone, which records
            // the character in tones.
            click("Clavier"); compose.onNodeWithText("5").performClick()
            assertEquals(listOf('5'), telecom.tones)
            click("Raccrocher")
            assertEquals(Call.STATE_DISCONNECTED, call.state)
            closed(scenario)
        }
    }

    @Test fun aSecondCallIsDeclinedKeptWaitingOrAnswered() {
        val first = telecom.ring("0612345678")
        ActivityScenario.launch(InCallActivity::class.java).use {
            click("Répondre")
            // Ringing while a call is active produces a waiting call with its own prompt.
            val waiting = telecom.ring("0700000001")
            shown("Deuxième appel entrant")
            click("Rester")
            // Waits for the prompt to go away; the first call must still be active, so Rester
            // touches neither call.
            compose.waitUntil(5000) { compose.onAllNodesWithText("Deuxième appel entrant").fetchSemanticsNodes().isEmpty() }
            assertEquals(Call.STATE_ACTIVE, first.state)
            telecom.end(waiting)

            val declined = telecom.ring("0700000002")
            shown("Deuxième appel entrant")
            click("Refuser")
            assertEquals(Call.STATE_DISCONNECTED, declined.state)
            assertEquals(Call.STATE_ACTIVE, first.state)

            val answered = telecom.ring("0700000003")
            shown("0700000003")
            click("Répondre")
            // Answering the third call puts the first on hold; hanging up then leaves the first
            // held, with a Reprendre button to resume it.
            assertEquals(Call.STATE_HOLDING, first.state)
            assertEquals(Call.STATE_ACTIVE, answered.state)
            click("Raccrocher")
            assertEquals(Call.STATE_DISCONNECTED, answered.state)
            click("Reprendre")
            assertEquals(Call.STATE_ACTIVE, first.state)
        }
    }
}
