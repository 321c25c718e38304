package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.data.model.CallPopupMode
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.util.showVoicemailSettings
import fr.brariro.phonezen.viewmodel.MainViewModel
import fr.brariro.phonezen.viewmodel.ThemeViewModel

/** Protection, appearance, country, night hours, voicemail and incoming-call display. */
@Composable
fun SettingsScreen(
    vm: MainViewModel,
    themeVm: ThemeViewModel,
    onWhitelist: () -> Unit,
    onTheme: () -> Unit,
    onTopReported: () -> Unit,
    onProfiles: () -> Unit,
    onBlockedCalls: () -> Unit,
) {
    val c = LocalColors.current
    val ctx = LocalContext.current
    val res = ctx.resources
    val settings = remember(ctx) { AppSettings(ctx) }
    val theme by themeVm.theme.collectAsState()
    val profile by vm.activeProfile.collectAsState()
    var dndOn by remember { mutableStateOf(settings.dndEnabled) }
    var start by remember { mutableIntStateOf(settings.dndStart) }
    var end by remember { mutableIntStateOf(settings.dndEnd) }
    var popupMode by remember { mutableStateOf(settings.popupMode) }

    Column(Modifier.fillMaxSize().background(c.background).verticalScroll(rememberScrollState())) {
        Text(stringResource(R.string.settings_title), color = c.neonOrange, fontSize = 22.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
        Section(stringResource(R.string.protection_section))
        Entry(stringResource(R.string.manage_allowlist), stringResource(R.string.allowlist_summary), onWhitelist)
        Entry(stringResource(R.string.top_reports), stringResource(R.string.top_reports_summary), onTopReported)
        Entry(stringResource(R.string.profile_section), stringResource(R.string.active_profile_format, profile.localizedLabel(ctx)), onProfiles)
        Entry(stringResource(R.string.blocked_calls_history), stringResource(R.string.blocked_calls_history_summary), onBlockedCalls)
        Section(stringResource(R.string.appearance_section))
        Entry(stringResource(R.string.app_theme), stringResource(theme.labelRes), onTheme)
        CountrySettingsSection(onChanged = { vm.forceReload(ctx) })

        Section(stringResource(R.string.dnd_section))
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.night_dnd), color = c.textPrimary)
                Text(stringResource(if (dndOn) R.string.dnd_enabled else R.string.dnd_disabled), color = c.textSecond, fontSize = 12.sp)
            }
            Switch(dndOn, { dndOn = it; settings.dndEnabled = it })
        }
        if (dndOn) {
            Card(Modifier.fillMaxWidth().padding(16.dp), colors = CardDefaults.cardColors(containerColor = c.surfaceVar)) {
                fun step(key: String, delta: Int) {
                    if (key == "start") { start = (start + delta + 24) % 24; settings.dndStart = start }
                    else { end = (end + delta + 24) % 24; settings.dndEnd = end }
                }
                with(DndNightSectionContent(start, res, { step(it, -1) }, { step(it, 1) }, c, end)) { this@Card() }
            }
        }

        Section(stringResource(R.string.vm_number))
        TextButton(onClick = { showVoicemailSettings(ctx) }, Modifier.padding(horizontal = 8.dp)) { ConfigureVmSimText(ctx)(this) }

        Section(stringResource(R.string.call_display_section))
        CallPopupMode.entries.forEach { mode ->
            Row(Modifier.fillMaxWidth().clickable { popupMode = mode; settings.popupMode = mode }.padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically) {
                RadioButton(popupMode == mode, { popupMode = mode; settings.popupMode = mode })
                Column {
                    Text(mode.localizedLabel(ctx), color = c.textPrimary)
                    Text(stringResource(when (mode) {
                        CallPopupMode.FULLSCREEN -> R.string.fullscreen_summary
                        CallPopupMode.COMPACT -> R.string.compact_summary
                        CallPopupMode.MINI -> R.string.mini_summary
                    }), color = c.textSecond, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
private fun Section(title: String) {
    Text(title, color = LocalColors.current.neonCyan, fontWeight = FontWeight.Bold, fontSize = 13.sp,
        modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 4.dp))
}

@Composable
private fun Entry(title: String, summary: String, onClick: () -> Unit) {
    val c = LocalColors.current
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(title, color = c.textPrimary, fontSize = 15.sp)
        Text(summary, color = c.textSecond, fontSize = 12.sp)
    }
}

/** One hour of the night range, shown as a lit dial, with − and + (wrapping at 0 and 23). */
@Composable
fun CircularLedClock(hour: Int, label: String, onDecrement: () -> Unit, onIncrement: () -> Unit) {
    val c = LocalColors.current
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = c.textSecond, fontSize = 12.sp)
        Box(Modifier.size(72.dp).clip(CircleShape).border(2.dp, c.neonCyan, CircleShape), contentAlignment = Alignment.Center) {
            Text("%02dh".format(hour), color = c.neonCyan, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Row {
            IconButton(onClick = onDecrement) { Icon(Icons.Default.Remove, "$label −", tint = c.textPrimary) }
            IconButton(onClick = onIncrement) { Icon(Icons.Default.Add, "$label +", tint = c.textPrimary) }
        }
    }
}
