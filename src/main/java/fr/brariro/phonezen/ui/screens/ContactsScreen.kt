package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.Contact
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.viewmodel.MainViewModel

/** Favorites, then every contact under its initial. */
@Composable
fun ContactsScreen(vm: MainViewModel, onCall: (String) -> Unit, onAddContact: () -> Unit) {
    val c = LocalColors.current
    val contacts by vm.contacts.collectAsState()
    val favorites by vm.favorites.collectAsState()
    val pending by vm.pendingCallContact.collectAsState()
    val rows = remember(contacts) {
        contacts.sortedBy { MainViewModel.fold(it.name) }
            .groupBy { MainViewModel.fold(it.name).firstOrNull()?.uppercaseChar()?.takeIf(Char::isLetter)?.toString() ?: "#" }
            .flatMap { (letter, list) -> listOf(ListItem.Header(letter)) + list.map { ListItem.ContactItem(it) } }
    }
    pending?.let { contact ->
        PhoneNumberPickerDialog(contact.name, contact.phoneNumbers,
            onSelect = { vm.dismissPendingCall(); onCall(it) }, onDismiss = { vm.dismissPendingCall() })
    }
    Box(Modifier.fillMaxSize().background(c.background)) {
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                Text(stringResource(R.string.extra_favorites), color = c.neonOrange, fontSize = 18.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
            }
            if (favorites.isEmpty()) item {
                Text(stringResource(R.string.extra_no_favorites), color = c.textMuted, modifier = Modifier.padding(horizontal = 16.dp))
            }
            items(favorites, key = { "fav${it.id}" }) { ContactRow(it, true) { vm.requestCall(it, onCall) } }
            item {
                Text(stringResource(R.string.extra_contacts), color = c.neonOrange, fontSize = 18.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
            }
            if (rows.isEmpty()) item {
                Text(stringResource(R.string.extra_no_contacts), color = c.textMuted, modifier = Modifier.padding(horizontal = 16.dp))
            }
            items(rows) { row ->
                when (row) {
                    is ListItem.Header -> Text(row.letter, color = c.neonCyan, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
                    is ListItem.ContactItem -> ContactRow(row.contact, false) { vm.requestCall(row.contact, onCall) }
                }
            }
        }
        FloatingActionButton(onClick = onAddContact, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp), containerColor = c.neonOrange) {
            Icon(Icons.Default.PersonAdd, stringResource(R.string.add_contact))
        }
    }
}

@Composable
private fun ContactRow(contact: Contact, favorite: Boolean, onClick: () -> Unit) {
    val c = LocalColors.current
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text((if (favorite) "★ " else "") + contact.name, color = c.textPrimary, fontSize = 15.sp)
        Text(contact.phoneNumbers.joinToString(" · "), color = c.textSecond, fontSize = 12.sp)
    }
}

/** Chooses which of a contact's numbers to call. */
@Composable
fun PhoneNumberPickerDialog(contactName: String, numbers: List<String>, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    val c = LocalColors.current
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.Star, null, tint = c.neonCyan) },
        title = { Text(stringResource(R.string.call_contact, contactName), color = c.textPrimary) },
        text = {
            Column {
                numbers.forEach { n ->
                    Text(n, color = c.neonCyan, fontSize = 16.sp,
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(n) }.padding(vertical = 12.dp))
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        containerColor = c.surfaceVar,
    )
}
