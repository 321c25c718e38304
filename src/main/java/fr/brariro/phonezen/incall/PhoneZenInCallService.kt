package fr.brariro.phonezen.incall

import android.content.Intent
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.InCallService
import fr.brariro.phonezen.utils.CountrySettings
import fr.brariro.phonezen.utils.PhoneUtils
import kotlinx.coroutines.flow.MutableStateFlow

/** The calls Android hands to the app as default dialer, and their audio state. */
object CallManager {
    val calls = MutableStateFlow<List<Call>>(emptyList())
    val audioState = MutableStateFlow<CallAudioState?>(null)
    /** Bumped when a call's state or details change. */
    val changes = MutableStateFlow(0)
    var service: InCallService? = null
}

/** Android's in-call path: tracks the calls and opens the in-call screen. */
class PhoneZenInCallService : InCallService() {
    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) { CallManager.changes.value++ }
        override fun onDetailsChanged(call: Call, details: Call.Details) { CallManager.changes.value++ }
    }

    override fun onCallAdded(call: Call) {
        CallManager.service = this
        PhoneUtils.regionProvider = { CountrySettings(applicationContext).defaultRegion() }
        call.registerCallback(callback)
        CallManager.calls.value = CallManager.calls.value + call
        startActivity(Intent(this, InCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onCallRemoved(call: Call) {
        call.unregisterCallback(callback)
        CallManager.calls.value = CallManager.calls.value - call
    }

    override fun onCallAudioStateChanged(audioState: CallAudioState) {
        CallManager.audioState.value = audioState
    }

    override fun onDestroy() {
        if (CallManager.service === this) CallManager.service = null
        super.onDestroy()
    }
}
