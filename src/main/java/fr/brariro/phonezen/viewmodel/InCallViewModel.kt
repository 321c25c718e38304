package fr.brariro.phonezen.viewmodel

import android.app.Application
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.VideoProfile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.data.model.CallStatus
import fr.brariro.phonezen.data.model.CallUiState
import fr.brariro.phonezen.incall.CallManager
import fr.brariro.phonezen.ui.screens.CallOverlayControls
import fr.brariro.phonezen.utils.ContactResolver
import fr.brariro.phonezen.utils.InternationalNumbers
import fr.brariro.phonezen.utils.PhoneUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** The current call(s) for the in-call screen, and the actions on them. */
class InCallViewModel(app: Application) : AndroidViewModel(app), CallOverlayControls {
    private val _state = MutableStateFlow(CallUiState())
    val state: StateFlow<CallUiState> = _state
    private var calls: List<Call> = emptyList()
    private var secondDismissed: Call? = null

    init {
        viewModelScope.launch {
            combine(CallManager.calls, CallManager.audioState, CallManager.changes) { c, a, _ -> c to a }
                .collect { (c, a) -> calls = c; refresh(a) }
        }
    }

    private fun live() = calls.filter { it.state != Call.STATE_DISCONNECTED }
    private fun ringing() = live().firstOrNull { it.state == Call.STATE_RINGING }
    /** The ongoing call: one not on hold first, else the held one. */
    private fun current() = live().filter { it.state != Call.STATE_RINGING }.let { c -> c.firstOrNull { it.state != Call.STATE_HOLDING } ?: c.firstOrNull() }
    /** The call on screen: the ongoing one, else the ringing one. */
    private fun primary() = current() ?: ringing() ?: calls.lastOrNull()
    /** A call ringing while another is ongoing. */
    private fun second() = if (current() != null) ringing() else null

    private fun numberOf(call: Call?) = call?.details?.handle?.schemeSpecificPart.orEmpty()

    private fun refresh(audio: CallAudioState? = CallManager.audioState.value) {
        val ctx = getApplication<Application>()
        val call = primary()
        val number = numberOf(call)
        val second = second()?.takeIf { it !== secondDismissed }
        val community = AppSettings(ctx).communityBlocked
        _state.value = CallUiState(
            callerName = ContactResolver.displayName(ctx, number),
            callerNumber = number,
            status = statusOf(call),
            isMuted = audio?.isMuted ?: false,
            isOnHold = call?.state == Call.STATE_HOLDING,
            audioRoute = audio?.route ?: CallAudioState.ROUTE_EARPIECE,
            isBtAvailable = audio != null && audio.supportedRouteMask and CallAudioState.ROUTE_BLUETOOTH != 0,
            isContact = ContactResolver.resolveName(ctx, number) != null,
            isReported = number.isNotEmpty() && community.any {
                InternationalNumbers.matchesStored(number, it, PhoneUtils.regionProvider())
            },
            secondCallerName = second?.let { ContactResolver.displayName(ctx, numberOf(it)) },
            secondCallerNumber = second?.let { numberOf(it) },
        )
    }

    private fun statusOf(call: Call?) = when (call?.state) {
        null, Call.STATE_DISCONNECTED, Call.STATE_DISCONNECTING -> CallStatus.ENDED
        Call.STATE_RINGING -> CallStatus.RINGING
        Call.STATE_DIALING -> CallStatus.DIALING
        Call.STATE_ACTIVE -> CallStatus.ACTIVE
        Call.STATE_HOLDING -> CallStatus.HOLDING
        else -> CallStatus.CONNECTING
    }

    override val callerName get() = _state.value.callerName
    override val callerNumber get() = _state.value.callerNumber
    override val callStatus get() = _state.value.status

    override fun answer() { ringing()?.answer(VideoProfile.STATE_AUDIO_ONLY) }

    /** Declines a ringing call, ends an ongoing one. */
    override fun reject() {
        val call = primary() ?: return
        if (call.state == Call.STATE_RINGING) call.reject(false, null) else call.disconnect()
    }

    fun hangUp() { primary()?.disconnect() }

    fun toggleMute() { CallManager.service?.setMuted(!_state.value.isMuted) }

    fun toggleHold() {
        val call = current() ?: return
        if (call.state == Call.STATE_HOLDING) call.unhold() else call.hold()
    }

    fun setAudioRoute(route: Int) { CallManager.service?.setAudioRoute(route) }

    fun playDtmf(digit: Char) {
        val call = current() ?: return
        call.playDtmfTone(digit)
        call.stopDtmfTone()
    }

    /** Second call: the first one is put on hold. */
    fun answerSecond() {
        val second = second() ?: return
        current()?.hold()
        second.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun declineSecond() { second()?.reject(false, null) }

    /** Keeps the first call and hides the second call's overlay. */
    fun stayOnFirst() {
        secondDismissed = second()
        refresh()
    }
}
