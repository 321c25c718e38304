/*
 * Shows the whitelist of always-allowed numbers, lets the user add one through a validated text
 * field and remove one through a per-row confirmation dialog. The screen collects the whitelist
 * and contacts flows from the view model, maps numbers to contact names, and renders the entries
 * in sorted order. Adding goes through tryAdd, which strips separators, rejects bad input with a
 * message under the field, then asks the view model to add the number and scrolls to its sorted
 * position. An effect keyed on the list size shows a snackbar whenever the list grows.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlaylistAddCheck
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.utils.InternationalNumbers
import fr.brariro.phonezen.utils.PhoneUtils
import fr.brariro.phonezen.viewmodel.MainViewModel
import kotlinx.coroutines.launch

/** Ecran de gestion de la liste blanche (numeros toujours autorises). */
@Composable
fun WhitelistScreen(vm: MainViewModel, onBack: () -> Unit = {}) {
    val colors = LocalColors.current
    val res = LocalContext.current.resources
    // Collected as Compose state, so every emission of the view model's whitelist recomposes the
    // screen, including the counter, the list and the size-watching effect.
    val whitelist by vm.whitelist.collectAsState()
    val contacts by vm.contacts.collectAsState()
    var inputText by remember { mutableStateOf("") }
    // A null value means no error; a non-null string is shown under the field and also switches
    // the field into its error look.
    var inputError by remember { mutableStateOf<String?>(null) }
    val snackbarState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Map numero -> nom de contact
    val numberToName = remember(contacts) { vm.buildNumberToNameMap() }

    // Feedback quand un numero est ajoute
    val prevSize = remember { mutableIntStateOf(whitelist.size) }
    // Reruns on each size change and shows the snackbar only when the size goes up. For example, 3
    // to 4 shows it, while 4 to 3 after a removal does not. The snackbar runs in a separate
    // coroutine, so its suspension does not delay the prevSize update below.
    LaunchedEffect(whitelist.size) {
        if (whitelist.size > prevSize.intValue) {
            scope.launch { snackbarState.showSnackbar(res.getString(R.string.allow_added)) }
        }
        // Updated after the comparison, so the next run compares against this size.
        prevSize.intValue = whitelist.size
    }

    // Valide la saisie puis ajoute le numero nettoye a la liste blanche
    fun tryAdd() {
        // Removes whitespace, dots, hyphens and parentheses but keeps a leading plus. For example,
        // "+33 (6) 12-34.56" becomes "+3361234 56" without its space, i.e. "+336123456".
        val cleaned = "[\\s.\\-()]".toRegex().replace(inputText, "")
        // The checks run in order and the first match sets the error. Length and duplicate checks
        // therefore see the cleaned form, so "12 34-5" counts as 5 characters and is too short.
        when {
            cleaned.isEmpty()  -> inputError = res.getString(R.string.allow_enter)
            cleaned.length < 6 -> inputError = res.getString(R.string.allow_short)
            vm.isWhitelisted(cleaned)    -> inputError = res.getString(R.string.allow_duplicate)
            // A null result from e164, using the region from PhoneUtils.regionProvider(), rejects
            // the input. The check only validates: the stored value is still the cleaned string.
            InternationalNumbers.e164(cleaned, PhoneUtils.regionProvider()) == null
                               -> inputError = res.getString(R.string.country_number_needed)
            else               -> {
                // The scroll target is looked up in the sorted whitelist, the same order the
                // LazyColumn renders, so the index points at the new row.
                vm.addToWhitelist(cleaned)
                // Clearing both resets the field for the next entry and hides any previous
                // message.
                inputText = ""; inputError = null
                // Scroll vers l'element ajoute, a sa place dans la liste triee
                scope.launch { listState.animateScrollToItem(vm.whitelist.value.sorted().indexOf(cleaned)) }
            }
        }
    }

    // The scaffold padding is applied only to the title row, while the list handles the navigation
    // bar inset itself.
    Scaffold(
        snackbarHost      = { SnackbarHost(snackbarState) },
        containerColor    = colors.background
    ) { padding ->
        Column(Modifier.fillMaxSize().background(colors.background)) {

            // Titre
            Row(
                Modifier.fillMaxWidth().padding(padding)
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onBack defaults to a no-op, so the arrow does nothing unless a caller supplies a
                // handler.
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = colors.neonCyan)
                }
                Text(res.getString(R.string.allow_title),
                    Modifier.padding(start = 4.dp),
                    color = colors.neonCyan, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }

            // Zone de saisie
            Card(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                shape  = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = colors.surfaceVar)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each keystroke clears inputError, so a message disappears as soon as the
                        // user edits. weight(1f) gives the field the width left beside the add
                        // button.
                        OutlinedTextField(
                            value = inputText,
                            onValueChange = { inputText = it; inputError = null },
                            modifier = Modifier.weight(1f),
                            singleLine = true,
                            isError = inputError != null,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                        )
                        // This button is the only path to tryAdd; the phone keyboard has no IME
                        // action bound here.
                        Button(onClick = { tryAdd() }, Modifier.padding(start = 8.dp)) {
                            Icon(Icons.Default.Add, null)
                        }
                    }
                    // Rendered only while a validation error is pending.
                    inputError?.let {
                        Text(it, color = colors.textSecond, fontSize = 12.sp,
                            modifier = Modifier.padding(top = 4.dp))
                    }
                }
            }

            // Liste
            if (whitelist.isEmpty()) {
                // Etat vide
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // This empty state replaces both the counter and the LazyColumn.
                        Icon(Icons.Default.PlaylistAddCheck, null,
                            modifier = Modifier.size(64.dp), tint = colors.neonCyan.copy(0.3f))
                        Spacer(Modifier.height(12.dp))
                        Text(res.getString(R.string.allow_empty), color = colors.textSecond,
                            fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        Text(res.getString(R.string.allow_empty_summary),
                            color = colors.textSecond.copy(0.7f), fontSize = 13.sp,
                            modifier = Modifier.padding(top = 4.dp))
                    }
                }
            } else {
                // Compteur
                Text(
                    res.getQuantityString(R.plurals.protected_numbers, whitelist.size, whitelist.size),
                    color = colors.textSecond, fontSize = 12.sp,
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 4.dp)
                )
                // Shares listState with tryAdd so the post-add scroll acts on this list. The
                // navigation bar inset keeps the last rows clear of the system bar.
                LazyColumn(
                    Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.navigationBars), state = listState,
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Natural string order, so "+33..." sorts before "06..." because '+' precedes
                    // '0'. The name lookup uses the exact stored string, so a number whose form
                    // differs from the map's key gets no name.
                    items(whitelist.toList().sorted()) { number ->
                        WhitelistEntry(number, numberToName[number]) { vm.removeFromWhitelist(number) }
                    }
                    // Extra space after the last entry so it is not flush with the bottom edge.
                    item { Spacer(Modifier.height(16.dp)) }
                }
            }
        }
    }
}

/** Element de la liste blanche avec confirmation avant suppression. */
@Composable private fun WhitelistEntry(number: String, contactName: String?, onRemove: () -> Unit) {
    val colors = LocalColors.current
    val res = LocalContext.current.resources
    // Per-row flag holding this entry's dialog state. The MutableState itself, not its value, is
    // passed down, so WhitelistEntryContent and the remove button can set it.
    val showConfirm = remember { mutableStateOf(false) }

    Card(shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(containerColor = colors.surfaceVar)) {
        WhitelistEntryContent(contactName, number, colors, showConfirm)
    }

    // Removing closes the dialog after onRemove, so this state is reset even though the entry
    // leaves the list.
    if (showConfirm.value) {
        // Tapping outside, pressing back and the Cancel button all just clear the flag. The
        // message shows "name (number)" when a non-blank contact name exists, and the bare number
        // when the name is null or blank.
        AlertDialog(
            onDismissRequest = { showConfirm.value = false },
            confirmButton    = { WhitelistEntryRemoveButton(onRemove, showConfirm, res) },
            dismissButton    = { TextButton(onClick = { showConfirm.value = false }) { WhitelistEntryCancelText(res, colors) } },
            title            = { Text(res.getString(R.string.allow_remove_title), color = colors.textPrimary, fontWeight = FontWeight.Bold) },
            text             = { Text(res.getString(R.string.allow_remove_message, if (contactName.isNullOrBlank()) number else "$contactName ($number)"), color = colors.textSecond) },
            containerColor   = colors.surfaceVar
        )
    }
}
