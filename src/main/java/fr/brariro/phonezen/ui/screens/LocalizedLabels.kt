package fr.brariro.phonezen.ui.screens

import android.content.Context
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.BlockingProfile
import fr.brariro.phonezen.data.model.CallPopupMode

/**
 * Display label/subtitle for a [BlockingProfile], resolved from the string
 * resources so it follows the device locale.
 */
fun BlockingProfile.localizedLabel(context: Context): String = when (this) {
    // Exhaustive when with no else: a new BlockingProfile value will not compile until it gets a
    // label here and a subtitle below.
    BlockingProfile.WORK -> context.getString(R.string.profile_work)
    BlockingProfile.HOME -> context.getString(R.string.profile_home)
    BlockingProfile.VACATION -> context.getString(R.string.profile_vacation)
}

/**
 * The string is read from the given Context on every call.
 */
fun BlockingProfile.localizedSubtitle(context: Context): String = when (this) {
    BlockingProfile.WORK -> context.getString(R.string.profile_work_subtitle)
    BlockingProfile.HOME -> context.getString(R.string.profile_home_subtitle)
    BlockingProfile.VACATION -> context.getString(R.string.profile_vacation_subtitle)
}

/**
 * Display label for a [CallPopupMode], resolved from the string resources.
 */
fun CallPopupMode.localizedLabel(context: Context): String = when (this) {
    // Also exhaustive, so a new CallPopupMode needs its own string here.
    CallPopupMode.FULLSCREEN -> context.getString(R.string.mode_fullscreen)
    CallPopupMode.COMPACT -> context.getString(R.string.mode_compact)
    CallPopupMode.MINI -> context.getString(R.string.mode_mini)
}
