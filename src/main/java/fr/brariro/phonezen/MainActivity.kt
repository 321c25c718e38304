package fr.brariro.phonezen

import android.Manifest
import android.app.role.RoleManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telecom.TelecomManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fr.brariro.phonezen.ui.screens.MainScreen
import fr.brariro.phonezen.ui.theme.PhoneZenTheme
import fr.brariro.phonezen.util.callVoicemail
import fr.brariro.phonezen.util.findPhoneAccount
import fr.brariro.phonezen.util.getActiveSims
import fr.brariro.phonezen.utils.CountrySettings
import fr.brariro.phonezen.utils.PhoneUtils
import fr.brariro.phonezen.viewmodel.MainViewModel
import fr.brariro.phonezen.viewmodel.ThemeViewModel

/** Launcher and dialer entry (ACTION_DIAL / tel:): the main screens, calls and permission requests. */
class MainActivity : ComponentActivity() {
    private var hasDialer by mutableStateOf(false)
    private var hasContacts by mutableStateOf(false)
    private var hasCallLog by mutableStateOf(false)
    private val vm: MainViewModel by viewModels()
    private val themeVm: ThemeViewModel by viewModels()

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        refreshPermissions(); vm.forceReload(this)
    }
    private val roleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        refreshPermissions(); vm.forceReload(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PhoneUtils.regionProvider = { CountrySettings(applicationContext).defaultRegion() }
        refreshPermissions()
        vm.loadData(this)
        dial(intent)
        setContent {
            val theme by themeVm.theme.collectAsState()
            PhoneZenTheme(theme) {
                MainScreen(
                    vm, themeVm,
                    onCall = { placeCall(it, -1) },
                    onCallWithSim = { n, sub -> placeCall(n, sub) },
                    onVoicemail = { getActiveSims(this).firstOrNull()?.let { callVoicemail(this, it, ::placeCall) } },
                    hasDefaultDialer = hasDialer,
                    hasContactsPermission = hasContacts,
                    hasCallLogPermission = hasCallLog,
                    onRequestDialer = ::requestDialerRole,
                    onRequestContacts = { permissionLauncher.launch(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) },
                    onRequestCallLog = {
                        permissionLauncher.launch(arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE))
                    },
                )
            }
        }
    }

    /** A DIAL / tel: intent reaching the running app puts its number on the keypad, as at start. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        dial(intent)
    }

    private fun dial(intent: Intent?) {
        intent?.data?.takeIf { it.scheme == "tel" }?.schemeSpecificPart?.let(vm::setDialpadNumber)
    }

    override fun onResume() {
        super.onResume()
        refreshPermissions()
    }

    private fun granted(permission: String) = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    private fun refreshPermissions() {
        hasDialer = getSystemService(RoleManager::class.java)?.isRoleHeld(RoleManager.ROLE_DIALER) == true
        hasContacts = granted(Manifest.permission.READ_CONTACTS)
        hasCallLog = granted(Manifest.permission.READ_CALL_LOG)
    }

    private fun requestDialerRole() {
        val roles = getSystemService(RoleManager::class.java) ?: return
        if (roles.isRoleAvailable(RoleManager.ROLE_DIALER)) roleLauncher.launch(roles.createRequestRoleIntent(RoleManager.ROLE_DIALER))
    }

    /** Places the call through Android, on the SIM of [subscriptionId] when one is given. */
    private fun placeCall(number: String, subscriptionId: Int) {
        val extras = Bundle()
        findPhoneAccount(this, subscriptionId)?.let { extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, it) }
        try {
            getSystemService(TelecomManager::class.java).placeCall(Uri.fromParts("tel", number, null), extras)
        } catch (e: SecurityException) {
            Toast.makeText(this, getString(R.string.default_phone_summary), Toast.LENGTH_LONG).show()
        }
    }
}
