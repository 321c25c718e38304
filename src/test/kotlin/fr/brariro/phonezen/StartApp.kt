/*
 * Seeds contacts, a call log, one voicemail on a local GreenMail IMAP server and a report server,
 * then prints and screenshots the first screens a user meets; nothing is asserted. show waits for
 * Compose to go idle before it reads texts and draws, so the printed list and the PNG show the
 * same settled frame. startWithoutPermissions skips every grant to capture the screen shown before
 * setup.
 */
package fr.brariro.phonezen

import android.graphics.Bitmap
import android.provider.CallLog
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import fr.brariro.phonezen.TestSupport.visibleTexts
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.stubs.PhoneProvidersStub
import fr.brariro.phonezen.stubs.ReportServerStub
import org.junit.Rule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import fr.brariro.phonezen.voicemail.ImapSettings
import jakarta.mail.Session
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import java.util.Properties
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches MainActivity as a phone would, with a few contacts and calls
 * in the providers' stand-in and the community report stand-in on localhost, prints the visible
 * texts and saves target/start-*.png; then opens the voicemail box (GreenMail on localhost). Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    private fun show(name: String, scenario: ActivityScenario<MainActivity>) {
        compose.waitForIdle()
        println("── $name ──")
        compose.visibleTexts().forEach { println("  $it") }
        val file = File("target/start-$name.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's size; the NATIVE graphics mode on the class makes
            // draw produce real pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("  screenshot: ${file.absolutePath}")
    }

    @Test fun start() {
        TestSupport.phone(granted = true)
        val app = TestSupport.app
        PhoneProvidersStub.addContact(app, "Alice Martin", "06 12 34 56 78")
        PhoneProvidersStub.addContact(app, "Bruno Petit", "06 98 76 54 32", "01 44 55 66 77")
        PhoneProvidersStub.addCall(app, "0612345678", CallLog.Calls.INCOMING_TYPE, 5)
        PhoneProvidersStub.addCall(app, "0162000001", CallLog.Calls.MISSED_TYPE, 30)
        // The voicemail box: GreenMail on localhost with one message, set in the app's IMAP settings.
        val mail = GreenMail(ServerSetupTest.IMAP.dynamicPort()).apply { start() }
        // The same login and password are written into ImapSettings below.
        val box = mail.setUser("repondeur@phonezen.test", "repondeur", "secret")
        // One message: a text part and a 64-byte audio/amr part with a Content-Duration of 12.
        box.deliver(MimeMessage(Session.getInstance(Properties())).apply {
            setFrom(InternetAddress("0612345678@vvm.phonezen.test", "0612345678"))
            setContent(MimeMultipart(MimeBodyPart().apply { setText("Rappelle-moi", "UTF-8") },
                MimeBodyPart().apply { setContent(ByteArray(64), "audio/amr"); setHeader("Content-Duration", "12") }))
        })
        // Points the app at the port GreenMail picked dynamically, with the mailbox's own login.
        ImapSettings.save(app, ImapSettings("127.0.0.1", mail.imap.port, "repondeur", "secret", false))
        // The path is relative to the working directory the test runs from.
        ReportServerStub(File("stubs/reports.json")).use { server ->
            AppSettings(app).reportServerUrl = server.baseUrl
            ActivityScenario.launch(MainActivity::class.java).use {
                show("keypad", it)
                compose.onNodeWithText("Messagerie vocale").performClick()
                // The IMAP fetch is asynchronous, so the test waits up to 10 s for the sender to
                // be listed.
                compose.waitUntil(10_000) { compose.onAllNodesWithText("0612345678").fetchSemanticsNodes().isNotEmpty() }
                show("voicemail", it)
            }
        }
        mail.stop()
    }

    @Test fun startWithoutPermissions() {
        // No permissions and no dialer role are granted, so the capture is named onboarding.
        TestSupport.phone(granted = false)
        ActivityScenario.launch(MainActivity::class.java).use { show("onboarding", it) }
    }
}
