/*
 * Prepares Robolectric's simulated phone for the tests. phone() clears the static view-model
 * factory, installs the provider data, grants permissions and the dialer role, and sets a manual
 * country. sims() adds subscriptions, each with its own TelephonyManager. waitUntil pumps the main
 * looper while background work runs, and visibleTexts collects Compose texts in tree order.
 * phone() must run before any activity or view model is created, since clearing the factory only
 * affects view models made afterwards.
 */
package fr.brariro.phonezen

import android.Manifest
import android.app.Application
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.util.ReflectionHelpers
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import fr.brariro.phonezen.viewmodel.MainViewModel
import fr.brariro.phonezen.stubs.PhoneProvidersStub
import fr.brariro.phonezen.utils.CountrySettings
import org.robolectric.Shadows.shadowOf

/** The phone as the tests need it: providers, permissions, dialer role, country. */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Returns the provider so tests can add rows. When granted is false, nothing is granted at
     * all.
     */
    fun phone(granted: Boolean = true, country: String? = "FR"): PhoneProvidersStub {
        freshViewModels()
        val provider = PhoneProvidersStub.install()
        if (granted) {
            shadowOf(app).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE
            )
            shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_DIALER)
        }
        // A null country leaves the manual setting unset, so the country comes from sims() alone.
        if (country != null) CountrySettings(app).set(null, country)
        return provider
    }

    /** AndroidViewModelFactory keeps the first Application in a static: each test has its own. */
    fun freshViewModels() = ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)

    /** [count] active SIMs, each with its phone account; [voicemail] numbers by slot ("" for none). */
    fun sims(count: Int, vararg voicemail: String): List<PhoneAccountHandle> {
        val tm = app.getSystemService(TelephonyManager::class.java)
        val telecom = app.getSystemService(TelecomManager::class.java)
        // Subscription ids run 1 to count with slot index id − 1; all have country fr, and the
        // first gets a different carrier name from the rest.
        val infos = (1..count).map { id ->
            SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(id - 1).setCarrierName(if (id == 1) "Orange" else "Free")
                .setCountryIso("fr").buildSubscriptionInfo()
        }
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(infos)
        return (1..count).map { id ->
            val handle = PhoneAccountHandle(ComponentName("com.android.phone", "TelephonyConnectionService"), "sim$id")
            telecom.registerPhoneAccount(
                PhoneAccount.builder(handle, "SIM $id").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build())
            // The (Context, subscription id) constructor is reached by reflection to build a
            // TelephonyManager for one subscription.
            val sub = ReflectionHelpers.callConstructor(TelephonyManager::class.java,
                ReflectionHelpers.ClassParameter.from(Context::class.java, app),
                ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, id))
            shadowOf(sub).setSimCountryIso("fr")
            // Slot i takes voicemail[i]; a missing or empty entry sets none. For example, sims(2,
            // "", "123") sets a number on SIM 2 only.
            voicemail.getOrNull(id - 1)?.takeIf { it.isNotEmpty() }?.let { shadowOf(sub).setVoiceMailNumber(it) }
            // Looking up by subscription id or by account handle returns the same manager.
            shadowOf(tm).setTelephonyManagerForSubscriptionId(id, sub)
            shadowOf(tm).setTelephonyManagerForHandle(handle, sub)
            handle
        }
    }

    /** Runs the main looper until [condition] holds (background work included), 5 s at most. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            // Past the 5 s deadline, check throws IllegalStateException with this message.
            check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
            // idle runs the queued main-looper tasks; the sleep gives background threads time to
            // progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The activity's own view model. */
    fun ActivityScenario<MainActivity>.vm(): MainViewModel {
        var vm: MainViewModel? = null
        // onActivity runs synchronously, so vm is set before the return.
        onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
        return vm!!
    }

    /**
     * Outgoing calls as recorded by the shadow TelecomManager.
     */
    fun outgoingCalls() = shadowOf(app.getSystemService(TelecomManager::class.java)).allOutgoingCalls

    /** Visible texts of the screen, in tree order. */
    fun ComposeTestRule.visibleTexts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        // The unmerged tree keeps each Text on its own node, so every text is collected in order,
        // including several from one node.
        walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }
}
