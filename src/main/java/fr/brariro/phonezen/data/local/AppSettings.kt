package fr.brariro.phonezen.data.local

import android.content.Context
import fr.brariro.phonezen.data.model.BlockingProfile
import fr.brariro.phonezen.data.model.CallPopupMode
import fr.brariro.phonezen.data.model.VacationConfig

/**
 * Settings shared by the screens, the screening service and the in-call screen
 * (the same "phonezen_prefs" file as CountrySettings).
 */
class AppSettings(context: Context) {
    val prefs = context.getSharedPreferences("phonezen_prefs", Context.MODE_PRIVATE)

    private inline fun <reified E : Enum<E>> enumOf(key: String, default: E): E =
        enumValues<E>().firstOrNull { it.name == prefs.getString(key, null) } ?: default

    var whitelist: Set<String>
        get() = prefs.getStringSet("whitelist", emptySet()).orEmpty().toSet()
        set(value) = prefs.edit().putStringSet("whitelist", value).apply()

    /** Numbers with many community reports, set by the last check. */
    var communityBlocked: Set<String>
        get() = prefs.getStringSet("community_blocked", emptySet()).orEmpty().toSet()
        set(value) = prefs.edit().putStringSet("community_blocked", value).apply()

    var storedProfile: BlockingProfile
        get() = enumOf("profile", BlockingProfile.HOME)
        set(value) = prefs.edit().putString("profile", value.name).apply()

    var vacation: VacationConfig
        get() = VacationConfig(
            hasEndDate = prefs.getBoolean("vacation_has_end", false),
            endTimestamp = prefs.getLong("vacation_end", 0L),
            startTimestamp = prefs.getLong("vacation_start", 0L),
            previousProfile = enumOf("vacation_previous", BlockingProfile.HOME),
        )
        set(value) = prefs.edit().putBoolean("vacation_has_end", value.hasEndDate)
            .putLong("vacation_end", value.endTimestamp).putLong("vacation_start", value.startTimestamp)
            .putString("vacation_previous", value.previousProfile.name).apply()

    /** The active profile: VACATION falls back to the profile before it once its end date has passed. */
    fun activeProfile(now: Long = System.currentTimeMillis()): BlockingProfile {
        val stored = storedProfile
        val v = vacation
        if (stored == BlockingProfile.VACATION && v.hasEndDate && now >= v.endTimestamp) {
            storedProfile = v.previousProfile
            vacation = v.copy(hasEndDate = false)
            return v.previousProfile
        }
        return stored
    }

    var dndEnabled: Boolean
        get() = prefs.getBoolean("dnd_enabled", false)
        set(value) = prefs.edit().putBoolean("dnd_enabled", value).apply()
    var dndStart: Int
        get() = prefs.getInt("dnd_start", 22)
        set(value) = prefs.edit().putInt("dnd_start", value).apply()
    var dndEnd: Int
        get() = prefs.getInt("dnd_end", 7)
        set(value) = prefs.edit().putInt("dnd_end", value).apply()

    /** Inside the night hours; a start after the end spans midnight. */
    fun isNight(hour: Int): Boolean {
        val s = dndStart
        val e = dndEnd
        return if (s <= e) hour in s until e else hour >= s || hour < e
    }

    var popupMode: CallPopupMode
        get() = enumOf("call_popup_mode", CallPopupMode.FULLSCREEN)
        set(value) = prefs.edit().putString("call_popup_mode", value.name).apply()

    /** Base URL of the community report service; empty: no check. */
    var reportServerUrl: String
        get() = prefs.getString("report_server_url", "").orEmpty()
        set(value) = prefs.edit().putString("report_server_url", value).apply()
}
