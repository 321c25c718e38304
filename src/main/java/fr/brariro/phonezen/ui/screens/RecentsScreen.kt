package fr.brariro.phonezen.ui.screens

import android.provider.CallLog
import android.text.format.DateUtils
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.CallGroup
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.viewmodel.MainViewModel

/** Call log grouped by number, with filters, notes, favorites, reports and selection for delete. */
@Composable
fun RecentsScreen(vm: MainViewModel, onCall: (String) -> Unit, onAddNumber: (String) -> Unit, onEditContact: (Long) -> Unit) {
    val c = LocalColors.current
    val ctx = LocalContext.current
    val groups by vm.callGroups.collectAsState()
    val notes = vm.notes.collectAsState()
    val selectionMode = remember { mutableStateOf(false) }
    val selectedNumbers = remember { mutableStateOf(emptySet<String>()) }
    var filter by remember { mutableStateOf(CallFilter.ALL) }
    var confirmDelete by remember { mutableStateOf(false) }
    val shown = remember(groups, filter) { groups.filter { it.matches(filter) } }
    val content = RecentsItemContentLambda(
        shown, onCall, onAddNumber,
        { n -> groups.firstOrNull { it.number == n }?.contactId?.let(onEditContact) },
        vm, c, notes, selectionMode, selectedNumbers,
    )

    Column(Modifier.fillMaxSize().background(c.background)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            if (selectionMode.value) {
                val n = selectedNumbers.value.size
                Text(pluralStringResource(R.plurals.selected_calls, n, n), color = c.textPrimary, fontSize = 18.sp, modifier = Modifier.weight(1f))
                IconButton(onClick = { confirmDelete = true }, enabled = n > 0) {
                    Icon(Icons.Default.Delete, stringResource(R.string.delete_action), tint = c.neonRed)
                }
                TextButton(onClick = { selectionMode.value = false; selectedNumbers.value = emptySet() }) {
                    Text(stringResource(R.string.cancel), color = c.textSecond)
                }
            } else {
                Text(stringResource(R.string.journal_title), color = c.neonOrange, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(CallFilter.entries) { f ->
                FilterChip(selected = filter == f, onClick = { filter = f }, label = { Text(stringResource(f.labelRes)) },
                    leadingIcon = { Icon(f.icon, null, Modifier.size(16.dp)) })
            }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(shown.size, key = RecentsItemsKeyLambda({ _, g -> g.number }, shown), contentType = RecentsItemsContentTypeLambda(shown)) { i ->
                content(this, i)
            }
        }
    }

    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(stringResource(R.string.delete_call_title)) },
            text = { Text(stringResource(R.string.delete_call_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    vm.deleteCallGroups(ctx, selectedNumbers.value)
                    confirmDelete = false; selectionMode.value = false; selectedNumbers.value = emptySet()
                }) { Text(stringResource(R.string.delete_action), color = c.neonRed) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

private fun CallGroup.matches(filter: CallFilter) = when (filter) {
    CallFilter.ALL -> true
    CallFilter.MISSED -> isMissed
    CallFilter.INCOMING -> type == CallLog.Calls.INCOMING_TYPE
    CallFilter.OUTGOING -> type == CallLog.Calls.OUTGOING_TYPE
    CallFilter.BLOCKED -> isBlocked
}

/** Long press: selection mode with this group selected. */
internal class EnterSelectionModeAction(
    private val group: CallGroup,
    private val selectionMode: MutableState<Boolean>,
    private val selectedNumbers: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        selectionMode.value = true
        selectedNumbers.value = selectedNumbers.value + group.number
    }
}

/** Tap in selection mode; deselecting the last group leaves selection mode. */
internal class ToggleNumberSelectionAction(
    private val group: CallGroup,
    private val selectedNumbers: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val set = selectedNumbers.value
        selectedNumbers.value = if (group.number in set) set - group.number else set + group.number
        if (selectedNumbers.value.isEmpty()) selectionMode.value = false
    }
}

/** One group of the call log: who, how many, when, its note and its actions. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CallGroupRow(
    group: CallGroup,
    note: String?,
    onCall: (String) -> Unit,
    onAddContact: (String) -> Unit,
    onEditContact: (String) -> Unit,
    vm: MainViewModel,
    selectionMode: Boolean,
    selected: Boolean,
    onToggleSelect: () -> Unit,
    onEnterSelectionMode: () -> Unit,
) {
    val c = LocalColors.current
    var menu by remember { mutableStateOf(false) }
    var editNote by remember { mutableStateOf<String?>(null) }
    val color = when {
        group.isBlocked || group.isMissed -> c.neonRed
        group.type == CallLog.Calls.OUTGOING_TYPE -> c.neonGreen
        else -> c.neonCyan
    }
    val filter = CallFilter.entries.firstOrNull { it != CallFilter.ALL && group.matches(it) } ?: CallFilter.INCOMING
    Row(
        Modifier.fillMaxWidth()
            .combinedClickable(onClick = { if (selectionMode) onToggleSelect() else onCall(group.number) }, onLongClick = onEnterSelectionMode)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (selectionMode) Checkbox(checked = selected, onCheckedChange = { onToggleSelect() })
        Icon(filter.icon, null, tint = color, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                (group.name ?: group.number) + if (group.count > 1) " (${group.count})" else "",
                color = c.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 15.sp
            )
            Text(
                (if (group.name != null) group.number + " · " else "") +
                    DateUtils.getRelativeTimeSpanString(group.date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS),
                color = c.textSecond, fontSize = 12.sp
            )
            if (!note.isNullOrBlank()) Text("📝 $note", color = c.neonOrange, fontSize = 12.sp)
        }
        if (!selectionMode) {
            IconButton(onClick = { onCall(group.number) }) { Icon(Icons.Default.Call, stringResource(R.string.call_action), tint = c.neonGreen) }
            Box {
                IconButton(onClick = { menu = true }) { Icon(Icons.Default.MoreVert, stringResource(R.string.extra_menu), tint = c.textSecond) }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    DropdownMenuItem(text = { Text(stringResource(R.string.note_action)) }, onClick = { menu = false; editNote = note.orEmpty() })
                    DropdownMenuItem(text = { Text(stringResource(R.string.extra_favorite)) }, onClick = { menu = false; vm.switchFavorite(group.number) })
                    DropdownMenuItem(text = { Text(stringResource(R.string.report_action)) }, onClick = { menu = false; vm.report(group.number) })
                    if (group.contactId != null)
                        DropdownMenuItem(text = { Text(stringResource(R.string.edit_contact)) }, onClick = { menu = false; onEditContact(group.number) })
                    else
                        DropdownMenuItem(text = { Text(stringResource(R.string.add_contact)) }, onClick = { menu = false; onAddContact(group.number) })
                }
            }
        }
    }
    editNote?.let { text ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text, { editNote = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.note_action)) })
            TextButton(onClick = { vm.setNote(group.number, text); editNote = null }) { Text(stringResource(R.string.save)) }
            TextButton(onClick = { editNote = null }) { Text(stringResource(R.string.cancel)) }
        }
    }
}
