package fr.brariro.phonezen.data.model

import android.provider.CallLog

/** A contact of the address book with all its numbers. */
data class Contact(
    val id: Long,
    val name: String,
    val phoneNumbers: List<String>,
    val isFavorite: Boolean = false,
    val callCount: Int = 0,
)

/** The calls of one number in the call log, newest first; the row shows the newest. */
data class CallGroup(
    val number: String,
    val name: String?,
    val type: Int,
    val date: Long,
    val count: Int,
    val contactId: Long? = null,
    val callIds: List<Long> = emptyList(),
) {
    val isMissed get() = type == CallLog.Calls.MISSED_TYPE || type == CallLog.Calls.REJECTED_TYPE
    val isBlocked get() = type == CallLog.Calls.BLOCKED_TYPE
}

/** What the community report service knows of a number. */
data class ReportedNumber(
    val number: String,
    val reports: Int,
    val tag: String,
    val isSuspect: Boolean,
)

enum class BlockingProfile { WORK, HOME, VACATION }

/** Vacation profile: until [endTimestamp] when [hasEndDate], then back to [previousProfile]. */
data class VacationConfig(
    val hasEndDate: Boolean = false,
    val endTimestamp: Long = 0L,
    val startTimestamp: Long = 0L,
    val previousProfile: BlockingProfile = BlockingProfile.HOME,
)

/** How a ringing call is shown. */
enum class CallPopupMode { FULLSCREEN, COMPACT, MINI }

enum class CallStatus { RINGING, DIALING, CONNECTING, ACTIVE, HOLDING, ENDED }

/** What the in-call screen shows of the current call(s). */
data class CallUiState(
    val callerName: String = "",
    val callerNumber: String = "",
    val status: CallStatus = CallStatus.CONNECTING,
    val isMuted: Boolean = false,
    val isOnHold: Boolean = false,
    val audioRoute: Int = android.telecom.CallAudioState.ROUTE_EARPIECE,
    val isBtAvailable: Boolean = false,
    val isContact: Boolean = false,
    val isReported: Boolean = false,
    val secondCallerName: String? = null,
    val secondCallerNumber: String? = null,
)
