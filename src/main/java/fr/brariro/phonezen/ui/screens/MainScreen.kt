/*
 * Chooses the one screen to draw on each composition, in a fixed order: an open sub-screen, then
 * onboarding, then a Scaffold with a bottom navigation bar around the selected tab. All navigation
 * state is remembered Compose state that lives inside this function. The tab and route are kept as
 * state objects so the navigation bar content can change them directly. A LaunchedEffect watches
 * the view model's dialpad number and switches to the keypad tab whenever that number is not
 * empty.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.viewmodel.MainViewModel
import fr.brariro.phonezen.viewmodel.ThemeViewModel
import fr.brariro.phonezen.voicemail.VoicemailScreen

/**
 * Internal so that code outside this file can compare against or set the same main route value.
 */
internal const val ROUTE_MAIN = "main"
private const val ROUTE_VOICEMAIL_SETTINGS = "voicemail_settings"

/**
 * Onboarding is left out of this list, so it can only be reached through the start-up check below,
 * never as a tab.
 */
internal val navScreens = listOf(Screen.Recents, Screen.Keypad, Screen.Contacts, Screen.Settings)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    vm: MainViewModel,
    themeVm: ThemeViewModel,
    onCall: (String) -> Unit,
    onCallWithSim: (String, Int) -> Unit = { n, _ -> onCall(n) },
    onVoicemail: () -> Unit,
    hasDefaultDialer: Boolean = true,
    hasContactsPermission: Boolean = true,
    hasCallLogPermission: Boolean = true,
    onRequestDialer: () -> Unit = {},
    onRequestContacts: () -> Unit = {},
    onRequestCallLog: () -> Unit = {}
) {
    val c = LocalColors.current
    val ctx = LocalContext.current
    // Computed once, because remember has no keys. For example, if all three flags are true the
    // first screen is Keypad, and if any one is false it is Onboarding. Flags that change later do
    // not leave onboarding; only onDone does.
    val currentScreenState = remember {
        mutableStateOf(
            if (hasDefaultDialer && hasContactsPermission && hasCallLogPermission)
                Screen.Keypad
            else
                Screen.Onboarding
        )
    }
    // The state object itself is also kept, so it can be handed to the navigation bar, which
    // writes to it.
    var currentScreen by currentScreenState
    val currentRouteState = remember { mutableStateOf(ROUTE_MAIN) }
    var currentRoute   by currentRouteState
    var showWhitelist  by remember { mutableStateOf(false) }
    var showTheme      by remember { mutableStateOf(false) }
    var showTopReported by remember { mutableStateOf(false) }
    var showAddContact by remember { mutableStateOf(false) }
    var showProfiles   by remember { mutableStateOf(false) }
    var showEditContact by remember { mutableStateOf(false) }
    // Read only together with showEditContact; both are cleared when the edit screen closes.
    var contactIdToEdit by remember { mutableStateOf<Long?>(null) }
    var prefillNumber  by remember { mutableStateOf("") }
    var showBlockedCalls by remember { mutableStateOf(false) }
    var showVoicemail    by remember { mutableStateOf(false) }

    // Rediriger vers le clavier quand un numéro est posé
    val dialpadNumber by vm.dialpadNumber.collectAsState()
    // Runs again each time the number changes, and does nothing for an empty string. Any open
    // sub-screen flag is checked first below, so that sub-screen still covers the keypad.
    LaunchedEffect(dialpadNumber) {
        if (dialpadNumber.isNotEmpty()) {
            currentScreen = Screen.Keypad
            currentRoute = ROUTE_MAIN
        }
    }

    // Sous-écrans affichés à la place de l'écran principal
    if (showWhitelist) {
        WhitelistScreen(vm, onBack = { showWhitelist = false })
        return
    }
    if (showTheme) {
        ThemeSelectorScreen(themeVm, onBack = { showTheme = false })
        return
    }
    if (showTopReported) {
        TopReportedScreen(vm, onBack = { showTopReported = false })
        return
    }
    if (showAddContact) {
        // Clearing prefillNumber keeps a later "add" from Contacts empty, and forceReload
        // refreshes the lists after the edit.
        AddContactScreen(prefillNumber = prefillNumber, onBack = {
            showAddContact = false
            prefillNumber = ""
            vm.forceReload(ctx)
        })
        return
    }
    // Copied to a local val so the null check can smart-cast it; a delegated var cannot be
    // smart-cast.
    val editId = contactIdToEdit
    if (showEditContact && editId != null) {
        AddContactScreen(editContactId = editId, onBack = {
            showEditContact = false
            contactIdToEdit = null
            vm.forceReload(ctx)
        })
        return
    }
    if (showProfiles) {
        ProfileScreen(vm, onBack = { showProfiles = false })
        return
    }
    if (showVoicemail) {
        VoicemailScreen(onBack = { showVoicemail = false })
        return
    }
    if (showBlockedCalls) {
        BlockedCallsHistoryScreen(
            vm = viewModel(),
            onBack = { showBlockedCalls = false },
            onUnblock = onCall
        )
        return
    }
    if (currentScreen == Screen.Onboarding) {
        OnboardingScreen(
            hasDefaultDialer      = hasDefaultDialer,
            hasContactsPermission = hasContactsPermission,
            hasCallLogPermission  = hasCallLogPermission,
            onRequestDialer       = onRequestDialer,
            onRequestContacts     = onRequestContacts,
            onRequestCallLog      = onRequestCallLog,
            onDone                = { currentScreen = Screen.Keypad; currentRoute = ROUTE_MAIN }
        )
        return
    }

    Scaffold(
        containerColor = c.background,
        bottomBar = {
            NavigationBar(
                containerColor = c.surface,
                contentColor = c.neonOrange
            ) {
                // MainScreenNavBarContent returns a lambda, which is then invoked with the
                // NavigationBar's RowScope receiver.
                MainScreenNavBarContent(c, currentScreenState, currentRouteState)(this)
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            when (currentScreen) {
                Screen.Keypad   -> KeypadScreen(onCall, onCallWithSim, onVoicemail = { showVoicemail = true }, vm)
                Screen.Recents  -> RecentsScreen(vm, onCall,
                    onAddNumber     = { n -> prefillNumber = n; showAddContact = true },
                    onEditContact   = { id -> contactIdToEdit = id; showEditContact = true })
                Screen.Contacts -> ContactsScreen(vm, onCall,
                    onAddContact = { prefillNumber = ""; showAddContact = true })
                Screen.Settings -> SettingsScreen(vm, themeVm,
                    onWhitelist    = { showWhitelist = true },
                    onTheme        = { showTheme = true },
                    onTopReported  = { showTopReported = true },
                    onProfiles     = { showProfiles = true },
                    onBlockedCalls = { showBlockedCalls = true }
                )
                // This branch is unreachable because onboarding has already returned above, but it
                // keeps the when exhaustive.
                Screen.Onboarding -> {}
            }
        }
    }
}
