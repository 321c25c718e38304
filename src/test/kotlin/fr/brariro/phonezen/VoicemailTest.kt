/*
 * Runs the voicemail screen against a GreenMail IMAP server that starts before each test and stops
 * after it, on a dynamic port. deliver builds a MIME message with a text part and an AMR part
 * carrying Content-Duration. openVoicemail saves IMAP settings for the server, launches
 * MainActivity and opens Messagerie vocale. Each test checks both the screen and the server inbox,
 * whose SEEN flags and message count show what the app did remotely.
 */
package fr.brariro.phonezen

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import fr.brariro.phonezen.voicemail.ImapSettings
import jakarta.mail.Flags
import jakarta.mail.Session
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Date

/** Voicemail on a GreenMail IMAP server on localhost. */
@RunWith(AndroidJUnit4::class)
class VoicemailTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val mail = GreenMail(ServerSetupTest.IMAP.dynamicPort())
    /**
     * Read through a getter, so setUser runs on each use, after start.
     */
    private val user get() = mail.setUser("repondeur@phonezen.test", "repondeur", "secret")

    @Before fun start() { mail.start() }
    @After fun stop() { mail.stop() }

    private fun deliver(from: String, seconds: Int, text: String, minutesAgo: Int) {
        val message = MimeMessage(Session.getInstance(java.util.Properties())).apply {
            setFrom(InternetAddress("$from@vvm.phonezen.test", from))
            setRecipients(jakarta.mail.Message.RecipientType.TO, "repondeur@phonezen.test")
            subject = "Message vocal de $from"
            // The sent date is minutesAgo in the past; 10 and 60 minutes give the two messages
            // distinct ages.
            sentDate = Date(System.currentTimeMillis() - minutesAgo * 60_000L)
            setContent(MimeMultipart(
                MimeBodyPart().apply { setText(text, "UTF-8") },
                MimeBodyPart().apply {
                    // 64 bytes, valued 0 to 63, form the audio body.
                    setContent(ByteArray(64) { it.toByte() }, "audio/amr")
                    fileName = "message.amr"
                    // The duration in seconds: 75 is shown as "1:15" and 8 as "0:08".
                    setHeader("Content-Duration", seconds.toString())
                },
            ))
        }
        user.deliver(message)
    }

    private fun twoVoicemails() {
        TestSupport.phone()
        deliver("0612345678", 75, "Bonjour, rappelle-moi", 10)
        // The empty text gives the second message no transcript.
        deliver("0700000001", 8, "", 60)
    }

    /**
     * The server-side inbox, read directly from GreenMail's manager.
     */
    private fun inbox() = mail.managers.imapHostManager.getInbox(user).messages

    /**
     * The port can be overridden so a test can point at a port with no server.
     */
    private fun openVoicemail(port: Int = mail.imap.port): ActivityScenario<MainActivity> {
        ImapSettings.save(TestSupport.app, ImapSettings("127.0.0.1", port, "repondeur", "secret", false))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Messagerie vocale").performClick()
        return scenario
    }

    /**
     * Waits up to 10 s, since the IMAP fetch runs asynchronously.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun messagesAreListedAndPlayingOneMarksItRead() {
        twoVoicemails()
        openVoicemail().use {
            waitFor("0612345678")
            compose.onNodeWithText("0700000001").assertExists()
            compose.onNodeWithText("1:15", substring = true).assertExists()
            compose.onNodeWithText("0:08", substring = true).assertExists()
            // Both messages are unread, so two Nouveau badges show.
            assertEquals(2, compose.onAllNodesWithText("Nouveau").fetchSemanticsNodes().size)

            compose.onNodeWithText("0612345678").performClick()
            // Opening a message sets SEEN on the server, leaving one badge.
            compose.waitUntil(10_000) { inbox().count { it.isSet(Flags.Flag.SEEN) } == 1 }
            assertEquals(1, compose.onAllNodesWithText("Nouveau").fetchSemanticsNodes().size)
            // The transcript is shown in quotes.
            compose.onNodeWithText("\"Bonjour, rappelle-moi\"").assertExists()
        }
    }

    @Test fun anotherMessageOpensPaused() {
        // Every media source reports a duration of 75 000 ms and no preparation delay, so playback
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(75_000, 0) }
        twoVoicemails()
        openVoicemail().use {
            waitFor("0612345678")
            compose.onNodeWithText("0612345678").performClick()
            compose.onNodeWithContentDescription("Lecture").performClick()
            compose.onNodeWithContentDescription("Pause").assertExists()
            // Selecting another message shows Lecture again, so play state is not carried over.
            compose.onNodeWithText("0700000001").performClick()
            compose.onNodeWithContentDescription("Lecture").assertExists()
        }
    }

    @Test fun deletingAsksThenRemovesFromListAndServer() {
        twoVoicemails()
        openVoicemail().use {
            waitFor("0700000001")
            // Index 1 is the 0700000001 row, so the message sent 10 minutes ago is listed first.
            compose.onAllNodesWithContentDescription("Supprimer")[1].performClick()
            compose.onNodeWithText("Supprimer le message de 0700000001 ?").assertExists()
            compose.onNode(hasText("Supprimer") and hasAnyAncestor(isDialog())).performClick()
            // The deletion reaches the server: the inbox drops to one message.
            compose.waitUntil(10_000) { inbox().size == 1 }
            assertTrue(compose.onAllNodesWithText("0700000001").fetchSemanticsNodes().isEmpty())
            compose.onNodeWithText("0612345678").assertExists()
        }
    }

    @Test fun wrongSettingsShowAnErrorAndAnEmptyList() {
        TestSupport.phone()
        // With nothing answering on port 9, the screen shows the error text and the empty state
        // together.
        openVoicemail(port = 9).use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Messagerie indisponible", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Aucun message").assertExists()
        }
    }
}
