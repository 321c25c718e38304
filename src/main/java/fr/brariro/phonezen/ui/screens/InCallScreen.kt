package fr.brariro.phonezen.ui.screens

import android.telecom.CallAudioState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.CallPopupMode
import fr.brariro.phonezen.data.model.CallStatus
import fr.brariro.phonezen.data.model.CallUiState
import fr.brariro.phonezen.ui.theme.AppColors
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.viewmodel.InCallViewModel

/** Caller, status, trust badge and controls of the current call; the ringing layout follows [popupMode]. */
@Composable
fun InCallScreen(vm: InCallViewModel, popupMode: CallPopupMode) {
    val c = LocalColors.current
    val state = vm.state.collectAsState()
    val s = state.value
    val showDialpad = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().background(c.background)) {
        if (s.status == CallStatus.RINGING) {
            RingingLayout(vm, s, popupMode, c)
            return@Box
        }
        Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            CallerHeader(s, c)
            Spacer(Modifier.height(24.dp))
            LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxWidth().height(240.dp)) {
                item { with(MuteControlItem(c.neonCyan, vm, state)) { this@item() } }
                item { with(HoldControlItem(c.neonGreen, c.neonCyan, vm, state)) { this@item() } }
                item { with(DialpadControlItem(showDialpad)) { this@item() } }
                item { with(AudioRouteControlItem(c.neonCyan, vm, state)) { this@item() } }
            }
            if (showDialpad.value) {
                DIAL_KEYS.chunked(3).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        row.forEach { key -> DialKey(key, onTap = { vm.playDtmf(key.main.first()) }, keySize = 56.dp, fontSize = 22f) }
                    }
                }
                TextButton(onClick = { showDialpad.value = false }) { Text(stringResource(R.string.extra_back), color = c.textSecond) }
            }
            Spacer(Modifier.weight(1f))
            OverlayActionButton(Icons.Default.CallEnd, stringResource(R.string.extra_hang_up), c.neonRed) { vm.hangUp() }
        }
        if (s.secondCallerName != null) {
            Card(
                Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(12.dp),
                colors = CardDefaults.cardColors(containerColor = c.surfaceVar)
            ) {
                IncomingOverlayContent(c.neonCyan, s.secondCallerName, s.secondCallerNumber, c.neonRed,
                    { vm.declineSecond() }, { vm.stayOnFirst() }, c.neonGreen, { vm.answerSecond() })()
            }
        }
    }
}

@Composable
private fun CallerHeader(s: CallUiState, c: AppColors) {
    val trust = trustStyleOf(s, c)
    Text(s.callerName, color = c.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
    if (s.callerNumber != s.callerName) Text(s.callerNumber, color = c.textSecond, fontSize = 15.sp)
    Text(stringResource(statusLabel(s.status)), color = c.neonCyan, fontSize = 14.sp)
    Spacer(Modifier.height(8.dp))
    Row(
        Modifier.clip(RoundedCornerShape(12.dp)).background(trust.bg).border(1.dp, trust.border, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(trust.icon, null, tint = trust.border, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Column {
            Text(trust.label, color = c.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            trust.sublabel?.let { Text(it, color = c.textSecond, fontSize = 10.sp) }
        }
    }
}

private fun statusLabel(status: CallStatus) = when (status) {
    CallStatus.RINGING -> R.string.extra_incoming_progress
    CallStatus.DIALING -> R.string.extra_dialing
    CallStatus.CONNECTING -> R.string.extra_connecting
    CallStatus.ACTIVE -> R.string.extra_active
    CallStatus.HOLDING -> R.string.extra_hold_state
    CallStatus.ENDED -> R.string.extra_ended
}

/** Contact, reported or unknown caller. */
@Composable
internal fun trustStyleOf(s: CallUiState, c: AppColors): TrustStyle = when {
    s.isContact -> TrustStyle(c.neonGreen.copy(0.12f), c.neonGreen, Icons.Default.CheckCircle,
        stringResource(R.string.extra_trusted), stringResource(R.string.trusted_contact))
    s.isReported -> TrustStyle(c.neonRed.copy(0.12f), c.neonRed, Icons.Default.Warning,
        stringResource(R.string.extra_suspicious), stringResource(R.string.extra_fraud))
    else -> TrustStyle(c.surfaceVar, c.textMuted, Icons.Default.HelpOutline,
        stringResource(R.string.extra_unknown), stringResource(R.string.extra_unknown_number))
}

@Composable
private fun RingingLayout(controls: CallOverlayControls, s: CallUiState, mode: CallPopupMode, c: AppColors) {
    val answer = stringResource(R.string.extra_answer)
    val decline = stringResource(R.string.extra_decline)
    when (mode) {
        CallPopupMode.FULLSCREEN -> Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(48.dp))
            CallerHeader(s, c)
            Spacer(Modifier.weight(1f))
            AnswerRejectRow(controls, c)
            Spacer(Modifier.height(48.dp))
        }
        CallPopupMode.COMPACT -> Card(Modifier.fillMaxWidth().padding(16.dp), colors = CardDefaults.cardColors(containerColor = c.surface)) {
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                CallerHeader(s, c)
                Spacer(Modifier.height(12.dp))
                AnswerRejectRow(controls, c)
            }
        }
        CallPopupMode.MINI -> Row(
            Modifier.fillMaxWidth().padding(8.dp).clip(RoundedCornerShape(24.dp)).background(c.surface).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Phone, null, tint = c.neonCyan)
            Spacer(Modifier.width(8.dp))
            Text(controls.callerName, color = c.textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            FilledIconButton({ controls.reject() }, colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.neonRed)) {
                Icon(Icons.Default.CallEnd, decline, tint = Color.White)
            }
            FilledIconButton({ controls.answer() }, colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.neonGreen)) {
                Icon(Icons.Default.Call, answer, tint = Color.White)
            }
        }
    }
}

@Composable
private fun AnswerRejectRow(controls: CallOverlayControls, c: AppColors) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        OverlayActionButton(Icons.Default.CallEnd, stringResource(R.string.extra_decline), c.neonRed) { controls.reject() }
        OverlayActionButton(Icons.Default.Call, stringResource(R.string.extra_answer), c.neonGreen) { controls.answer() }
    }
}

/** Round in-call control with its label; [active] tints it. */
@Composable
internal fun ControlCircleBtn(
    icon: ImageVector,
    label: String,
    active: Boolean = false,
    activeTint: Color = LocalColors.current.neonCyan,
    onClick: () -> Unit,
) {
    val c = LocalColors.current
    Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        FilledIconButton(
            onClick, Modifier.size(64.dp),
            colors = IconButtonDefaults.filledIconButtonColors(containerColor = if (active) activeTint else c.surfaceVar)
        ) { Icon(icon, label, tint = if (active) c.background else c.textPrimary) }
        Text(label, color = if (active) activeTint else c.textSecond, fontSize = 12.sp)
    }
}

/** Speaker on/off; with Bluetooth available, the route goes earpiece → speaker → Bluetooth. */
@Composable
internal fun AudioRouteButton(audioRoute: Int, isBtAvailable: Boolean, activeTint: Color, onSetRoute: (Int) -> Unit) {
    val next = when (audioRoute) {
        CallAudioState.ROUTE_SPEAKER -> if (isBtAvailable) CallAudioState.ROUTE_BLUETOOTH else CallAudioState.ROUTE_EARPIECE
        CallAudioState.ROUTE_BLUETOOTH -> CallAudioState.ROUTE_EARPIECE
        else -> CallAudioState.ROUTE_SPEAKER
    }
    ControlCircleBtn(
        icon = if (audioRoute == CallAudioState.ROUTE_BLUETOOTH) Icons.Default.Bluetooth else Icons.Default.VolumeUp,
        label = stringResource(if (audioRoute == CallAudioState.ROUTE_SPEAKER) R.string.extra_speaker else R.string.extra_speaker_short),
        active = audioRoute == CallAudioState.ROUTE_SPEAKER || audioRoute == CallAudioState.ROUTE_BLUETOOTH,
        activeTint = activeTint,
        onClick = { onSetRoute(next) },
    )
}

/** Round coloured call action with its label below. */
@Composable
internal fun OverlayActionButton(icon: ImageVector, label: String, background: Color, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        FilledIconButton(onClick, Modifier.size(60.dp).clip(CircleShape),
            colors = IconButtonDefaults.filledIconButtonColors(containerColor = background)) {
            Icon(icon, label, tint = Color.White)
        }
        Text(label, color = LocalColors.current.textSecond, fontSize = 12.sp)
    }
}
