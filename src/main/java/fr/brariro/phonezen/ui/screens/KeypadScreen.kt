/*
 * Dial-pad screen that keeps the typed number in local Compose state and fills it from key taps,
 * clipboard paste, voice input, contact suggestion chips and numbers pushed by MainViewModel.
 * Calls go through handleCall or callContact. With fewer than two active SIMs they call onCall at
 * once. Otherwise they store pendingNumber and open SimSelectionDialog, which passes the chosen
 * subscription id to onCallWithSim. A contact with several numbers is handed to the view model,
 * and this screen shows PhoneNumberPickerDialog while vm.pendingCallContact is non-null. Sizes
 * follow three height bands, and the SIM list is re-read on every resume.
 */
package fr.brariro.phonezen.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SimCard
import androidx.compose.material.icons.filled.Voicemail
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.Contact
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.util.SimInfo
import fr.brariro.phonezen.util.VoiceDialHelper
import fr.brariro.phonezen.util.callVoicemail
import fr.brariro.phonezen.util.getActiveSims
import fr.brariro.phonezen.util.showVoicemailSettings
import fr.brariro.phonezen.viewmodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// ── Données des touches ──────────────────────────────────────────────────────

val DIAL_KEYS = listOf(
    Key("1", "RÉP"), Key("2", "ABC"), Key("3", "DEF"),
    Key("4", "GHI"), Key("5", "JKL"), Key("6", "MNO"),
    Key("7", "PQRS"), Key("8", "TUV"), Key("9", "WXYZ"),
    Key("*"), Key("0", "+"), Key("#")
)

// ── Détection ────────────────────────────────────────────────────────────────

private fun isUssdCode(number: String) =
    number.matches(Regex("^[*#][0-9*#]+#?\$")) || number.startsWith("*#") || number.startsWith("#")

// ── Touche unique ────────────────────────────────────────────────────────────

@Composable
fun DialKey(
    key: Key,
    onTap: () -> Unit,
    onLongPress: (() -> Unit)? = null,
    keySize: Dp = 72.dp,
    fontSize: Float = 26f
) {
    // The key is a circle clipped to its size; the tap detector below is its only input handling,
    // so there is no ripple or click semantics.
    val colors = LocalColors.current
    Box(
        modifier = Modifier
            .size(keySize)
            .clip(CircleShape)
            .pointerInput(key.main) {
                // The detector restarts only when key.main changes, so it keeps the onTap and
                // onLongPress it started with. With detectTapGestures a long press does not also
                // fire onTap, and on a key given a null onLongPress a long press does nothing.
                detectTapGestures(onTap = { onTap() }, onLongPress = { onLongPress?.invoke() })
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(key.main, color = colors.neonOrange, fontSize = fontSize.sp, fontWeight = FontWeight.Bold)
            // A key with an empty sub label shows only its main glyph on a single line.
            if (key.sub.isNotEmpty()) {
                // On the '1' key the stored sub text is replaced by a localized short voicemail
                // label, matching its long-press action in KeypadScreen.
                val displaySub = when (key.main) {
                    "1" -> stringResource(R.string.voicemail_short)
                    else -> key.sub
                }
                // The sub label scales with the main glyph: at the default fontSize of 26 it is 26
                // × 0.35 = 9.1 sp.
                Text(displaySub, color = colors.textSecond, fontSize = (fontSize * 0.35f).sp)
            }
        }
    }
}

// ── Écran principal ──────────────────────────────────────────────────────────

@Composable
fun KeypadScreen(
    onCall: (String) -> Unit,
    onCallWithSim: (String, Int) -> Unit = { number, _ -> onCall(number) },
    onVoicemail: () -> Unit,
    vm: MainViewModel
) {
    // c is the theme colour set used for every tint on this screen.
    val c = LocalColors.current
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // The single dialed string: every input path writes it, and the call button, USSD check and
    // suggestion lookup read it.
    var number by remember { mutableStateOf("") }
    // Read once on first composition. After that it changes only through the resume observer below
    // or the voicemail-settings callback.
    var activeSims by remember { mutableStateOf(getActiveSims(context)) }

    // Rafraîchit les SIM à chaque reprise de l'écran
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner so the observer is moved if the owner changes. onDispose removes it
    // so it does not outlive the screen.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Re-reading on ON_RESUME picks up SIMs that were added or removed while the
                // screen was hidden. The assignment recomposes isDualSim and the voicemail
                // buttons.
                activeSims = getActiveSims(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // With two or more SIMs every call path goes through the SIM picker; with zero or one it calls
    // onCall directly.
    val isDualSim = activeSims.size >= 2
    // Recomputed only when number changes. "*123#" matches the pattern, "#31#" is caught by
    // startsWith("#"), and "0612" gives false; the result switches the title, display colours and
    // call button colour.
    val isUssd    = remember(number) { isUssdCode(number) }

    // Remplir depuis le numéro transmis par le ViewModel
    val dialpadNumber by vm.dialpadNumber.collectAsState()
    // Restarts on each new value from the flow. Copying it and then clearing it makes each push
    // one-shot, and empty values are skipped so they never overwrite what the user typed.
    LaunchedEffect(dialpadNumber) {
        if (dialpadNumber.isNotEmpty()) {
            number = dialpadNumber
            vm.clearDialpadNumber()
        }
    }

    // ── Suggestions contacts ───────────────────────────────────────────────
    val contacts by vm.contacts.collectAsState()
    var suggestions by remember { mutableStateOf<List<Contact>>(emptyList()) }
    // Restarts on every keystroke or contacts update and cancels the previous run. The 120 ms
    // delay therefore acts as a debounce: typing "061" then "0612" within 120 ms runs the lookup
    // only for "0612".
    LaunchedEffect(number, contacts) {
        // Cleared first so old chips vanish at once, also when the number falls below 3 characters
        // or turns into a USSD code and the effect returns early.
        suggestions = emptyList()
        if (number.length < 3 || isUssdCode(number)) return@LaunchedEffect
        delay(120)
        // Matching runs on Dispatchers.Default. The result is assigned back in the effect's own
        // context, which is where Compose state is written.
        suggestions = withContext(Dispatchers.Default) {
            vm.findSuggestions(number)
        }
    }

    // ── Sélection SIM ───────────────────────────────────────────────────────
    var showSimDialog  by remember { mutableStateOf(false) }
    // Number waiting for a SIM choice. Every path writes it just before setting showSimDialog to
    // true, and SimSelectionDialog reads it.
    var pendingNumber  by remember { mutableStateOf("") }
    var showPasteMenu  by remember { mutableStateOf(false) }
    // Candidates from a spoken name that matched several contacts, capped at five when set.
    var voiceContacts  by remember { mutableStateOf<List<Contact>>(emptyList()) }
    var showVoiceDialog by remember { mutableStateOf(false) }

    // ── Dialog sélection numéro (si contact a plusieurs numéros) ────────────
    val pendingContact by vm.pendingCallContact.collectAsState()
    // The picker shows while the view model holds a pending contact. Both selecting and dismissing
    // call dismissPendingCall first, which clears it and hides the dialog.
    pendingContact?.let { contact ->
        PhoneNumberPickerDialog(
            contactName = contact.name,
            numbers = contact.phoneNumbers,
            onSelect = { selectedNumber ->
                vm.dismissPendingCall()
                if (isDualSim) {
                    // On dual-SIM devices the chosen number waits for the SIM dialog; on others
                    // the call goes out at once.
                    pendingNumber = selectedNumber
                    showSimDialog = true
                } else onCall(selectedNumber)
            },
            onDismiss = { vm.dismissPendingCall() }
        )
    }

    // ── Reconnaissance vocale ────────────────────────────────────────────────
    val voiceLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        // Up to three candidates are requested but only the first is used. Missing data or an
        // empty list ends the callback without feedback.
        val matches = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
        val spoken  = matches?.firstOrNull() ?: return@rememberLauncherForActivityResult

        // A null result means the phrase was not understood. Otherwise isPhoneNumber decides
        // whether the string is a number or a contact name.
        val parsed = VoiceDialHelper.parseCommand(spoken)

        // Commande non reconnue → toast explicatif
        if (parsed == null) {
            // The toast repeats what was heard so the user can see why it failed.
            Toast.makeText(context, context.getString(R.string.voice_unknown, spoken), Toast.LENGTH_SHORT).show()
            return@rememberLauncherForActivityResult
        }

        if (VoiceDialHelper.isPhoneNumber(parsed)) {
            // Keeps only digits and '+', so "06 12 34" becomes "061234". The number is filled in
            // but not dialed.
            number = parsed.filter { it.isDigit() || it == '+' }
        } else {
            val contactMatches = vm.findContactsByName(parsed)
            // No match shows a toast, one match calls right away, and several matches open the
            // picker.
            when {
                contactMatches.isEmpty() -> {
                    Toast.makeText(context, context.getString(R.string.contact_not_found, parsed), Toast.LENGTH_SHORT).show()
                }
                contactMatches.size == 1 -> {
                    // The state setters are passed as lambdas so callContact, a plain function,
                    // can drive this composable's SIM dialog.
                    callContact(isDualSim, onCall, vm, { pendingNumber = it }, { showSimDialog = it }, contactMatches.first())
                }
                else -> {
                    // Matches after the fifth are dropped to keep the dialog short.
                    voiceContacts = contactMatches.take(5)
                    showVoiceDialog = true
                }
            }
        }
    }

    // ── Dialogs ─────────────────────────────────────────────────────────────
    if (showSimDialog) {
        // Closes before calling so the dialog does not stay open if onCallWithSim navigates. The
        // value passed is sim.subscriptionId, not the slot index.
        SimSelectionDialog(
            sims = activeSims, number = pendingNumber,
            onSelect = { sim -> showSimDialog = false; onCallWithSim(pendingNumber, sim.subscriptionId) },
            onDismiss = { showSimDialog = false }
        )
    }

    if (showVoiceDialog) {
        // Choosing a contact goes through the same callContact rules as a single voice match, so a
        // contact with several numbers still reaches the number picker.
        VoiceContactDialog(
            contacts = voiceContacts,
            onSelect = { contact ->
                showVoiceDialog = false
                callContact(isDualSim, onCall, vm, { pendingNumber = it }, { showSimDialog = it }, contact)
            },
            onDismiss = { showVoiceDialog = false }
        )
    }

    // ── Layout adaptatif ────────────────────────────────────────────────────
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(c.background).padding(horizontal = 16.dp)) {
        // Only horizontal padding is applied, so h is the full height given to the screen.
        val h         = maxHeight
        // Bands are checked in order: below 600 dp is compact, 600–749 dp is medium, and 750 dp or
        // more is large.
        val compact   = h < 600.dp   // petits téléphones
        val medium    = h < 750.dp   // téléphones moyens

        // compact is tested first because a compact height also passes the medium test. At 700 dp
        // this gives 24 sp glyphs and 66 dp keys; at 800 dp it gives 27 sp and 74 dp.
        val keyFontSize    = if (compact) 22f else if (medium) 24f else 27f
        val keySize        = if (compact) 58.dp else if (medium) 66.dp else 74.dp
        val callBtnSize    = if (compact) 60.dp else if (medium) 68.dp else 74.dp
        val actionBtnSize  = if (compact) 48.dp else if (medium) 52.dp else 56.dp
        val numberHeight   = if (compact) 50.dp else if (medium) 58.dp else 64.dp
        val verticalGap    = if (compact) 2.dp   else if (medium) 4.dp   else 6.dp
        val sectionGap     = if (compact) 4.dp   else if (medium) 8.dp   else 12.dp
        val titleFontSize  = if (compact) 14f     else if (medium) 15f    else 16f

        // Conteneur unique qui remplit tout l'écran verticalement
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceEvenly, horizontalAlignment = Alignment.CenterHorizontally) {

            // ── Haut : titre + affichage numéro + chips ─────────────────────
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // ── Titre ──────────────────────────────────────────────────────
            Text(
                text = stringResource(if (isUssd) R.string.ussd_title else R.string.keypad_title),
                fontSize = titleFontSize.sp, fontWeight = FontWeight.ExtraBold,
                color = if (isUssd) c.neonCyan else c.neonOrange
            )
            // Gaps shrink with the band, so a compact screen loses only 2 dp here.
            Spacer(Modifier.height(verticalGap))
            // ── Affichage numéro ────────────────────────────────────────────
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = if (isUssd) c.neonCyan.copy(alpha = 0.1f) else c.surface)) {
                // The minimum height keeps the card from collapsing when the number is empty.
                Box(modifier = Modifier.fillMaxWidth().heightIn(min = numberHeight).padding(horizontal = 12.dp)) {
                    // A single space keeps one line of text laid out when nothing is typed. Long
                    // numbers wrap to two lines and are then cut with an ellipsis.
                    Text(text = number.ifEmpty { " " }, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold,
                        color = if (isUssd) c.neonCyan else c.neonGreen, modifier = Modifier.align(Alignment.Center),
                        maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Anchors the dropdown to the paste icon at the card's end edge, where it
                    // overlaps the centred text.
                    Box(Modifier.align(Alignment.CenterEnd)) {
                        // This tap only opens the menu; the paste happens when its item is chosen.
                        IconButton(onClick = { showPasteMenu = true }, modifier = Modifier.size(34.dp),
                            colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.surfaceVar)) {
                            Icon(Icons.Outlined.ContentPaste, stringResource(R.string.cd_paste), tint = c.textSecond, modifier = Modifier.size(16.dp))
                        }
                        DropdownMenu(expanded = showPasteMenu, onDismissRequest = { showPasteMenu = false },
                            containerColor = c.surfaceVar) {
                            DropdownMenuItem(text = { Text(stringResource(R.string.paste_from_clipboard), color = c.textPrimary, fontSize = 13.sp) },
                                leadingIcon = { Icon(Icons.Default.ContentPaste, null, tint = c.neonCyan, modifier = Modifier.size(16.dp)) },
                                onClick = { pasteFromClipboard(clipboard, { number = it }); showPasteMenu = false })
                        }
                    }
                }
            }

            // ── Suggestions chips ────────────────────────────────────────────
            if (suggestions.isNotEmpty()) {
                // The chip row and its spacer exist only while there are suggestions, so the
                // header does not reserve empty space.
                Spacer(Modifier.height(verticalGap))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment     = Alignment.Top
                ) {
                    // The row does not scroll, so every suggestion findSuggestions returns is laid
                    // out on one line.
                    suggestions.forEach { contact ->
                        Surface(
                            modifier = Modifier
                                .padding(horizontal = 3.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .border(1.dp, c.neonCyan.copy(alpha = 0.4f), RoundedCornerShape(14.dp))
                                .clickable {
                                    // Complète avec le 1er numéro disponible
                                    contact.phoneNumbers.firstOrNull()?.let { number = it }
                                },
                            color = c.neonCyan.copy(alpha = 0.12f)
                        ) {
                            // Nom + premier numéro
                            val matched = contact.phoneNumbers.firstOrNull() ?: ""
                            // Tapping a chip replaces the whole number with the contact's first
                            // number. A contact with no numbers shows a name-only chip that does
                            // nothing when tapped.
                            Column(
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(contact.name, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                                    color = c.neonCyan, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // The second line is left out when the contact has no number.
                                if (matched.isNotEmpty()) {
                                    Text(matched, fontSize = 10.sp, color = c.textSecond,
                                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                                }
                            }
                        }
                    }
                }
            }
            } // fin Column haut

            // ── Pavé numérique — la colonne force Ltr ──────────────────────
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Rows are spaced by the band's verticalGap.
                Column(verticalArrangement = Arrangement.spacedBy(verticalGap)) {
                    // chunked(3) turns the 12 keys into 4 rows: 1–3, 4–6, 7–9 and *, 0, #. Without
                    // the forced Ltr, a Row in a right-to-left locale would mirror each row.
                    DIAL_KEYS.chunked(3).forEach { row ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                            row.forEach { key ->
                                // Appui long : "+" sur 0, messagerie sur 1
                                val longPress: (() -> Unit)? = when (key.main) {
                                    "0" -> { { number += "+" } }
                                    "1" -> { { activeSims.firstOrNull()?.let { callVoicemail(context, it, onCallWithSim) } } }
                                    else -> null
                                }
                                // A tap appends key.main, so '*' and '#' are typed as is. Holding
                                // 0 appends '+' instead of '0', and holding 1 does nothing when no
                                // SIM is active.
                                DialKey(
                                    key = key,
                                    onTap = { number += key.main },
                                    onLongPress = longPress,
                                    keySize = keySize,
                                    fontSize = keyFontSize
                                )
                            }
                        }
                    }
                }
            }

            // ── Bas : boutons + voicemail + SIM ─────────────────────────────
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
            // SpaceEvenly spreads three groups across the width: erase and voice, call, and clear
            // all.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Effacer + Vocal
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The empty check skips writing state when there is nothing to delete.
                    FilledIconButton(
                        onClick = { if (number.isNotEmpty()) number = number.dropLast(1) },
                        modifier = Modifier.size(actionBtnSize),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.surface)
                    ) {
                        Icon(Icons.Default.Backspace, stringResource(R.string.cd_backspace), tint = c.negative)
                    }
                    Spacer(Modifier.width(6.dp))
                    // The mic button is 78% of the action size: at 56 dp it is about 43.7 dp, with
                    // a 26.3 dp icon.
                    FilledIconButton(
                        onClick = { launchVoiceRecognition(voiceLauncher, context) },
                        modifier = Modifier.size(actionBtnSize * 0.78f),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.neonCyan.copy(alpha = 0.15f))
                    ) {
                        Icon(Icons.Default.Mic, stringResource(R.string.cd_voice_dial),
                            tint = c.neonCyan, modifier = Modifier.size(actionBtnSize * 0.47f))
                    }
                }

                // Appel
                FloatingActionButton(
                    onClick = { handleCall(isDualSim, onCall, number, { pendingNumber = it }, { showSimDialog = it }) },
                    modifier = Modifier.size(callBtnSize),
                    containerColor = if (isUssd) c.neonCyan else c.neonGreen,
                    shape = CircleShape
                ) {
                    // The icon is 43% of the button, for example 0.43 × 74 = 31.8 dp on a large
                    // screen.
                    Icon(Icons.Default.Call, stringResource(R.string.title_call), tint = Color.Black, modifier = Modifier.size(callBtnSize * 0.43f))
                }

                // Tout effacer
                FilledIconButton(
                    onClick = { number = "" },
                    modifier = Modifier.size(actionBtnSize),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.surface)
                ) {
                    Icon(Icons.Default.Clear, stringResource(R.string.cd_clear_number), tint = c.textSecond, modifier = Modifier.size(actionBtnSize * 0.43f))
                }
            }

            // After this gap comes the settings button. Its callback re-reads the SIMs, so an
            // edited voicemail number shows without waiting for a resume.
            Spacer(Modifier.height(sectionGap))

            // Bouton messagerie
            TextButton(onClick = {
                showVoicemailSettings(context) { activeSims = getActiveSims(context) }
            }) {
                // The icon and label sit in one TextButton, so the whole row opens the voicemail
                // settings.
                Icon(Icons.Default.Settings, null, tint = c.neonCyan, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                Text(context.getString(R.string.tab_voicemail), color = c.neonCyan, fontSize = 12.sp)
            }
            // Leaves navigation to the caller through onVoicemail.
            TextButton(onClick = onVoicemail) {
                Text(stringResource(R.string.voicemail_title), color = c.neonOrange, fontSize = 12.sp)
            }

            // Boutons SIM (double-SIM uniquement)
            if (isDualSim) {
                // Each SIM button gets weight 1f, so two SIMs split the width evenly.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One button per active SIM, each calling that SIM's voicemail through
                    // onCallWithSim.
                    activeSims.forEach { sim ->
                        SimVoicemailButton(
                            sim      = sim,
                            modifier = Modifier.weight(1f),
                            onClick  = {
                                callVoicemail(context, sim, onCallWithSim)
                            }
                        )
                    }
                }
            } else {
                // With no active SIM, nothing is drawn here.
                activeSims.firstOrNull()?.let { sim ->
                    OutlinedButton(
                        onClick  = { callVoicemail(context, sim, onCallWithSim) },
                        modifier = Modifier.fillMaxWidth(),
                        shape    = RoundedCornerShape(12.dp),
                        colors   = ButtonDefaults.outlinedButtonColors(
                            containerColor = c.surface,
                            contentColor   = c.textPrimary
                        )
                    ) {
                        Icon(Icons.Default.Voicemail, null, tint = c.neonCyan, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Messagerie · ${sim.carrierName}", color = c.neonCyan, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            // A blank voicemail number is shown as the not-configured text instead
                            // of an empty line.
                            Text(sim.voicemail.ifBlank { context.getString(R.string.not_configured) }, color = c.textSecond, fontSize = 11.sp)
                        }
                    }
                }
            }
            } // fin Column bas
        } // fin Column principal
    }
}

// ── Bouton SIM messagerie ────────────────────────────────────────────────────

@Composable
private fun SimVoicemailButton(sim: SimInfo, modifier: Modifier, onClick: () -> Unit) {
    // ctx is needed for getString inside ifBlank, whose lambda is not composable.
    val c   = LocalColors.current
    val ctx = LocalContext.current
    // Slot 0 is cyan and any other slot is orange. SimSelectionDialog uses the same rule, so a SIM
    // keeps its colour in both places.
    val simColor = if (sim.slotIndex == 0) c.neonCyan else c.neonOrange
    OutlinedButton(
        onClick  = onClick, modifier = modifier,
        shape    = RoundedCornerShape(12.dp),
        colors   = ButtonDefaults.outlinedButtonColors(containerColor = c.surface, contentColor = c.textPrimary)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Voicemail, null, tint = simColor, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text(sim.label, color = simColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Text(sim.carrierName, color = c.textSecond, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank number shows the not-configured label, kept to one line.
            Text(sim.voicemail.ifBlank { ctx.getString(R.string.not_configured) }, color = c.textSecond, fontSize = 10.sp, maxLines = 1)
        }
    }
}

// ── Fonctions utilitaires ────────────────────────────────────────────────────

private fun launchVoiceRecognition(
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context
) {
    // Asks the system recognizer for free-form speech, so spoken names and digit strings both come
    // back as text.
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // The first configured locale is used both as the language and as the preference. The
        // extra below limits results to that language.
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, context.resources.configuration.locales[0].toLanguageTag())
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, context.resources.configuration.locales[0].toLanguageTag())
        putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true)
        putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.voice_prompt))
        // Three candidates are allowed, but the result callback reads only the first.
        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
    }
    // Launching throws when no activity handles the intent; any exception becomes a toast instead
    // of a crash.
    try { launcher.launch(intent) } catch (_: Exception) {
        Toast.makeText(context, context.getString(R.string.voice_unavailable), Toast.LENGTH_SHORT).show()
    }
}

/**
 * Entry point for the call button. An empty number does nothing, and USSD strings follow the same
 * path as ordinary numbers.
 */
private fun handleCall(
    isDualSim: Boolean, onCall: (String) -> Unit,
    number: String, setNumber: (String) -> Unit, setShowSim: (Boolean) -> Unit
) {
    if (number.isEmpty()) return
    // The SIM dialog reads pendingNumber, so it must be set before the dialog is shown.
    if (isDualSim) { setNumber(number); setShowSim(true) } else onCall(number)
}

/**
 * Routes a contact chosen by voice: no numbers do nothing, one number follows the same rule as
 * handleCall, and several go to the view model.
 */
private fun callContact(
    isDualSim: Boolean, onCall: (String) -> Unit, model: MainViewModel,
    setNumber: (String) -> Unit, setShowSim: (Boolean) -> Unit, contact: Contact
) {
    when {
        // A contact without numbers is skipped with no feedback.
        contact.phoneNumbers.isEmpty() -> {}
        contact.phoneNumbers.size == 1 -> {
            val number = contact.phoneNumbers.first()
            if (isDualSim) { setNumber(number); setShowSim(true) } else onCall(number)
        }
        else -> {
            // Le choix du numéro passe par le dialog du contact en attente
            model.requestCall(contact) { }
        }
    }
}

/**
 * Null clipboard text is ignored. The filter keeps digits, '+', '*' and '#', so "+33 (0)6 12"
 * becomes "+330612". A clip with none of these leaves the number unchanged.
 */
internal fun pasteFromClipboard(clipboard: ClipboardManager, setNumber: (String) -> Unit) {
    clipboard.getText()?.let { clip ->
        val cleaned = clip.text.filter { it.isDigit() || it == '+' || it == '*' || it == '#' }
        if (cleaned.isNotEmpty()) setNumber(cleaned)
    }
}

// ── Dialog sélection SIM ─────────────────────────────────────────────────────

@Composable
private fun SimSelectionDialog(
    sims: List<SimInfo>, number: String, onSelect: (SimInfo) -> Unit, onDismiss: () -> Unit
) {
    // Strings come from context.getString, which resolves against the same resources as
    // stringResource.
    val context = LocalContext.current
    val c = LocalColors.current

    // There is no confirm button: tapping a SIM card both confirms and closes, through onSelect.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(context.getString(R.string.choose_sim), color = c.textPrimary, fontWeight = FontWeight.Bold) },
        text  = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                // The number is formatted into the prompt so the user sees what will be dialed.
                Text(context.getString(R.string.call_using, number), color = c.textSecond, fontSize = 13.sp)
                sims.forEach { sim ->
                    val color = if (sim.slotIndex == 0) c.neonCyan else c.neonOrange
                    // The whole card is clickable and passes the SimInfo back; the caller decides
                    // what to do with it.
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(sim) },
                        shape    = RoundedCornerShape(12.dp),
                        colors   = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.1f))
                    ) {
                        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.SimCard, null, tint = color, modifier = Modifier.size(24.dp))
                            Spacer(Modifier.width(10.dp))
                            Column {
                                Text(sim.label, color = color, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                                Text(sim.carrierName, color = c.textPrimary, fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(context.getString(R.string.cancel), color = c.zeroKey) } },
        containerColor = c.surfaceVar
    )
}

/**
 * Lists the contacts matched by a spoken name; the caller caps them at five.
 */
@Composable
private fun VoiceContactDialog(
    contacts: List<Contact>, onSelect: (Contact) -> Unit, onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val c = LocalColors.current

    // There is no confirm button; tapping a card selects the contact and the caller closes the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Mic, null, tint = c.neonCyan, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text(context.getString(R.string.which_contact), color = c.textPrimary, fontWeight = FontWeight.Bold)
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                contacts.forEach { contact ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(contact) },
                        shape  = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = c.neonCyan.copy(alpha = 0.08f))
                    ) {
                        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column {
                                Text(contact.name, color = c.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                                // A contact without numbers shows only its name. Selecting it
                                // reaches callContact, which does nothing for it.
                                if (contact.phoneNumbers.isNotEmpty())
                                    Text(contact.phoneNumbers.first(), color = c.textSecond, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(context.getString(R.string.cancel), color = c.zeroKey) } },
        containerColor = c.surfaceVar
    )
}
