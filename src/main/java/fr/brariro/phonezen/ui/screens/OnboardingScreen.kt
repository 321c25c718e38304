package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.LocalColors

/** First start: one button per missing role or permission, then on to the keypad. */
@Composable
fun OnboardingScreen(
    hasDefaultDialer: Boolean,
    hasContactsPermission: Boolean,
    hasCallLogPermission: Boolean,
    onRequestDialer: () -> Unit,
    onRequestContacts: () -> Unit,
    onRequestCallLog: () -> Unit,
    onDone: () -> Unit,
) {
    val c = LocalColors.current
    Column(
        Modifier.fillMaxSize().background(c.background).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.app_name), color = c.neonOrange, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.nav_onboarding), color = c.textSecond)
        if (!hasDefaultDialer) Step(stringResource(R.string.default_phone), stringResource(R.string.default_phone_summary), onRequestDialer)
        if (!hasContactsPermission) Step(stringResource(R.string.extra_contacts), "Afficher les noms de vos contacts", onRequestContacts)
        if (!hasCallLogPermission) Step(stringResource(R.string.journal_title), "Afficher et filtrer vos appels", onRequestCallLog)
        Button(onClick = onDone, colors = ButtonDefaults.buttonColors(containerColor = c.neonOrange)) {
            Text("Terminer", color = c.background)
        }
    }
}

@Composable
private fun Step(title: String, summary: String, onClick: () -> Unit) {
    val c = LocalColors.current
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column {
            Text(title, color = c.textPrimary, fontWeight = FontWeight.SemiBold)
            Text(summary, color = c.textSecond, fontSize = 12.sp)
        }
    }
}
