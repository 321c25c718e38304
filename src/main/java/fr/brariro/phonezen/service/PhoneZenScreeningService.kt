package fr.brariro.phonezen.service

import android.telecom.Call
import android.telecom.CallScreeningService
import fr.brariro.phonezen.utils.CountrySettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Rejects the incoming calls that [SpamDetector] blocks and records each in the history. */
class PhoneZenScreeningService : CallScreeningService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onScreenCall(details: Call.Details) {
        val number = details.handle?.schemeSpecificPart.orEmpty()
        val region = CountrySettings(this).forAccount(details.accountHandle)
        val detector = SpamDetector(this)
        scope.launch {
            val block = runCatching { detector.check(number, region) }.getOrNull()
            val response = CallResponse.Builder()
            if (block != null) {
                response.setDisallowCall(true).setRejectCall(true).setSkipNotification(true)
                detector.record(number, block)
            }
            respondToCall(details, response.build())
        }
    }
}
