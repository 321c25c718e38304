package fr.brariro.phonezen

import android.Manifest
import android.app.Application
import android.app.role.RoleManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import fr.brariro.phonezen.stubs.PhoneProvidersStub
import fr.brariro.phonezen.utils.CountrySettings
import org.robolectric.Shadows.shadowOf

/** The phone as the tests need it: providers, permissions, dialer role, country. */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun phone(granted: Boolean = true, country: String? = "FR"): PhoneProvidersStub {
        val provider = PhoneProvidersStub.install()
        if (granted) {
            shadowOf(app).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE
            )
            shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_DIALER)
        }
        if (country != null) CountrySettings(app).set(null, country)
        return provider
    }

    /** Visible texts of the screen, in tree order. */
    fun ComposeTestRule.visibleTexts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }
}
