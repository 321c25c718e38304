/*
 * Drives PhoneZenScreeningService under Robolectric with different numbers and settings, then
 * checks each verdict and what lands in the blocked-call history. Every test first calls
 * TestSupport.phone, which resets view models, providers, permissions and the FR country. The
 * rejects helper builds one incoming call, pumps the main looper until the service has answered,
 * and reads that answer back from the shadow. The block list, whitelist, vacation, night hours and
 * report server are set through the DAOs, AppSettings or MainViewModel before a call is screened,
 * so each verdict reflects the state set just above it.
 */
package fr.brariro.phonezen

import android.net.Uri
import android.provider.CallLog
import android.telecom.CallScreeningService.CallResponse
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import fr.brariro.phonezen.TestSupport.visibleTexts
import fr.brariro.phonezen.data.local.AppDatabase
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.data.model.BlockedNumber
import fr.brariro.phonezen.data.model.BlockingProfile
import fr.brariro.phonezen.data.model.VacationConfig
import fr.brariro.phonezen.service.PhoneZenScreeningService
import fr.brariro.phonezen.stubs.PhoneProvidersStub
import fr.brariro.phonezen.stubs.ReportServerStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import java.io.File

@RunWith(AndroidJUnit4::class)
class ScreeningTest {
    /**
     * Empty rule: ActivityScenario launches the activities itself, and the rule only finds and
     * drives their Compose nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Getters, so each access reads the current test's application and its database.
     */
    private val app get() = TestSupport.app
    private val db get() = AppDatabase.getDatabase(app)

    /** Screens one incoming call through the real service; true when it is rejected. */
    private fun rejects(number: String): Boolean {
        // A new service for each call, so a response left by an earlier call cannot be read as
        // this one.
        val service = Robolectric.setupService(PhoneZenScreeningService::class.java)
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null)).build())
        // The service answers asynchronously. Waiting until the Optional is present keeps get from
        // throwing on an empty one.
        TestSupport.waitUntil { shadowOf(service).lastRespondToCallInput.isPresent }
        val response: CallResponse = shadowOf(service).lastRespondToCallInput.get().callResponse
        // Both flags must agree: a call either passes untouched or is both disallowed and
        // rejected.
        assertEquals(response.disallowCall, response.rejectCall)
        return response.disallowCall
    }

    /**
     * first() blocks the test thread for one snapshot of the history flow.
     */
    private fun history() = runBlocking { db.blockedCallDao().getAllBlockedCalls().first() }

    @Test fun countryPrefixesAreRejectedAndEmergencyNumbersAlwaysPass() {
        TestSupport.phone()
        // 112 and 15 are put on the user's block list on purpose, so the passes below show that
        // emergency numbers win even over a block.
        runBlocking { listOf("112", "15").forEach { db.blockedNumberDao().insert(BlockedNumber(it)) } }
        assertTrue(rejects("0899123456"))
        assertTrue(rejects("+33 1 62 00 00 01"))
        assertFalse(rejects("112"))
        assertFalse(rejects("15"))
        assertFalse(rejects("0800123456"))
        // This number ends in 15 and is still rejected, so the emergency exemption matches whole
        // numbers only. 0899120800, which contains 0800, is rejected below for the same reason.
        assertTrue(rejects("0899123415"))
        // Only the three rejected calls are recorded, in screening order; the numbers that passed
        // leave no entry.
        assertEquals(listOf("PREMIUM" to "HIGH", "TELEMARKETING" to "MEDIUM", "PREMIUM" to "HIGH"), history().map { it.type to it.riskLevel })
        assertTrue(rejects("0899120800"))
    }

    @Test fun aReportedNumberIsRejectedUntilWhitelisted() {
        TestSupport.phone()
        PhoneProvidersStub.addCall(app, "0612345678", CallLog.Calls.INCOMING_TYPE, 5)
        val vm = fr.brariro.phonezen.viewmodel.MainViewModel(app)
        vm.report("06 12 34 56 78")
        // report runs in the background, so the test screens only once the block list holds a row.
        TestSupport.waitUntil { runBlocking { db.blockedNumberDao().list() }.isNotEmpty() }
        // The number is reported in spaced national form and screened in +33 form; both forms must
        // match the same entry.
        assertTrue(rejects("+33612345678"))
        vm.addToWhitelist("0612345678")
        // The whitelist overrides the block that came from the report.
        assertFalse(rejects("+33612345678"))
    }

    @Test fun vacationRejectsStrangersUntilItsEndDate() {
        TestSupport.phone()
        // The contact's number is known, so its +33 form passes during vacation while a stranger
        // does not.
        PhoneProvidersStub.addContact(app, "Alice Martin", "06 12 34 56 78")
        val settings = AppSettings(app)
        settings.storedProfile = BlockingProfile.VACATION
        val now = System.currentTimeMillis()
        // Vacation is enabled with one time a minute ahead and one at now; WORK is the profile
        // that becomes active once the vacation has ended (see below).
        settings.vacation = VacationConfig(true, now + 60_000, now, BlockingProfile.WORK)
        assertTrue(rejects("0700000001"))
        assertFalse(rejects("+33612345678"))
        // Only the stranger is recorded, with type VACATION.
        assertEquals("VACATION", history().single().type)
        // Both times are now in the past: the vacation is over, the stranger passes and
        // activeProfile falls back to WORK.
        settings.vacation = VacationConfig(true, now - 1, now - 60_000, BlockingProfile.WORK)
        assertFalse(rejects("0700000001"))
        assertEquals(BlockingProfile.WORK, settings.activeProfile())
    }

    @Test fun nightHoursRejectStrangersOnlyWhenOn() {
        TestSupport.phone()
        val settings = AppSettings(app)
        // The window [hour, hour+1) covers the current hour; % 24 turns 23+1 into 0.
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        settings.dndStart = hour; settings.dndEnd = (hour + 1) % 24
        // The window covers now, but the switch is still off, so the stranger passes.
        assertFalse(rejects("0700000001"))
        settings.dndEnabled = true
        assertTrue(rejects("0700000001"))
        // Shifting the window one hour ahead leaves the current hour outside it. At 23h, for
        // example, the window becomes 0 to 1, so the call passes again.
        settings.dndStart = (hour + 1) % 24; settings.dndEnd = (hour + 2) % 24
        assertFalse(rejects("0700000001"))
    }

    @Test fun communityReportsFillTopReportedAndBlockTheWorst() {
        TestSupport.phone()
        // Reports: 12 and suspect, 3 and suspect, 1 and not suspect. 0666666666 has no entry at
        // all.
        val data = File.createTempFile("reports", ".json").apply {
            writeText("""{"0633333333": {"reports": 12, "tag": "Arnaque", "suspect": true},
                |"0644444444": {"reports": 3, "tag": "Indésirable", "suspect": true},
                |"0655555555": {"reports": 1, "tag": "Indésirable", "suspect": false}}""".trimMargin())
        }
        // Call times 1 to 4 in list order give each number its own timestamp.
        listOf("0644444444", "0633333333", "0655555555", "0666666666").forEachIndexed { i, n ->
            PhoneProvidersStub.addCall(app, n, CallLog.Calls.INCOMING_TYPE, i + 1L)
        }
        ReportServerStub(data).use { server ->
            AppSettings(app).reportServerUrl = server.baseUrl
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithText("Réglages").performClick()
                compose.onNodeWithText("Numéros signalés").performScrollTo().performClick()
                // Reports load from the server asynchronously, so the test waits up to 5 s for the
                // first row.
                compose.waitUntil(5000) { compose.onAllNodesWithText("+33633333333").fetchSemanticsNodes().isNotEmpty() }
                val texts = compose.visibleTexts()
                // Rows are shown in +33 form and ordered by report count, so 12 reports come
                // before 3.
                assertTrue(texts.indexOf("+33633333333") < texts.indexOf("+33644444444"))
                assertTrue(texts.containsAll(listOf("12 signalements", "Arnaque", "Indésirable")))
                // The non-suspect entry is not listed.
                assertFalse("+33655555555" in texts)
            }
        }
        // Screening runs after the server has closed. The 12-report number is still rejected with
        // risk CRITICAL, while the 3-report one passes.
        assertTrue(rejects("06 33 33 33 33"))
        assertEquals("CRITICAL", history().single().riskLevel)
        assertFalse(rejects("0644444444"))
    }

    @Test fun aServerDownLeavesTopReportedEmpty() {
        TestSupport.phone()
        PhoneProvidersStub.addCall(app, "0633333333", CallLog.Calls.INCOMING_TYPE, 1)
        // The test expects no server to answer on port 9, and the screen to show its empty-list
        // text.
        AppSettings(app).reportServerUrl = "http://127.0.0.1:9"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Réglages").performClick()
            compose.onNodeWithText("Numéros signalés").performScrollTo().performClick()
            compose.waitUntil(5000) { compose.onAllNodesWithText("Aucun numéro signalé").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
