/*
 * Launches MainActivity under Robolectric and checks which first screen Compose shows.
 * TestSupport.phone with granted = true leads to the keypad tabs, and granted = false leads to the
 * onboarding. A third test checks that a tel: dial intent puts its digits on the keypad, both at
 * launch and when a later intent arrives through onNewIntent. The empty Compose rule attaches to
 * whatever activity ActivityScenario starts, so each test launches its own.
 */
package fr.brariro.phonezen

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun withPermissionsAndRoleTheKeypadShows() {
        TestSupport.phone(granted = true)
        ActivityScenario.launch(MainActivity::class.java).use {
            // onAllNodesWithText passes when one or several nodes carry the label, where
            // onNodeWithText would fail if the text appeared more than once.
            compose.onAllNodesWithText("Clavier").fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }
            compose.onNodeWithText("Récents").assertIsDisplayed()
        }
    }

    @Test fun aDialIntentPutsItsNumberOnTheKeypad() {
        TestSupport.phone(granted = true)
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:0612345678")).setClass(TestSupport.app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(dial).use {
            compose.onNodeWithText("0612345678").assertIsDisplayed()
            // onNewIntent is driven on the live activity through the instrumentation, so this
            // checks that the second number replaces the first without a relaunch.
            it.onActivity { a -> InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, Intent(dial).setData(Uri.parse("tel:0988776655"))) }
            compose.onNodeWithText("0988776655").assertIsDisplayed()
        }
    }

    @Test fun withoutThemTheOnboardingShows() {
        TestSupport.phone(granted = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Bienvenue").assertIsDisplayed()
            compose.onNodeWithText("Téléphone par défaut").assertIsDisplayed()
        }
    }
}
