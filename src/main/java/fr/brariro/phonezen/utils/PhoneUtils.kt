package fr.brariro.phonezen.utils

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract

/** Number forms used across the app, after the rules of [InternationalNumbers]. */
object PhoneUtils {
    /** Region of numbers without a line; set at start from CountrySettings. */
    var regionProvider: () -> String? = { null }

    /** E.164 when the number resolves in the current region, else its cleaned form. */
    fun normalizeNumber(raw: String?): String = InternationalNumbers.canonical(raw, regionProvider())

    /** Key of a number's group in the favorites. */
    fun groupKey(raw: String?): String = InternationalNumbers.favoriteKey(raw, regionProvider())

    /** Display name of the contact that has this number, null when none. */
    fun lookupContactName(context: Context, number: String): String? {
        if (number.isBlank()) return null
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        return context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }
}
