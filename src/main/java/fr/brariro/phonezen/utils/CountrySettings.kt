/*
 * Resolves the region code used to read phone numbers, either for one call-capable phone account
 * or globally. Manual choices are kept in private SharedPreferences under per-account keys and
 * pass through InternationalNumbers.region on both write and read. forAccount tries the account's
 * manual value, then its SIM country, and hands these and the global manual value to
 * CountrySelection.forLine. defaultRegion prefers the global manual value, otherwise
 * CountrySelection.withoutLine over active subscriptions. lines and forLog build on forAccount and
 * defaultRegion.
 */
package fr.brariro.phonezen.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/** Pays saisi par ligne : seule la saisie explicite peut produire une clé persistée. */
class CountrySettings(private val context: Context) {
    data class Line(
        val handle: PhoneAccountHandle,
        val label: String,
        val country: String?,
    )

    private val prefs = context.getSharedPreferences("phonezen_prefs", Context.MODE_PRIVATE)
    private val telecom: TelecomManager
        get() = context.getSystemService(TelecomManager::class.java)

    /**
     * Validated on read too, so a stored code that is not a supported region reads as null.
     */
    fun manual(handle: PhoneAccountHandle? = null): String? =
        InternationalNumbers.region(prefs.getString(key(handle), null))

    /** `null` supprime la valeur et rétablit la détection Android/SIM. */
    fun set(handle: PhoneAccountHandle?, country: String?) {
        // Uppercases and checks support: "fr" stores "FR", while null or an unknown code removes
        // the key.
        val region = InternationalNumbers.region(country)
        prefs.edit().run {
            val key = key(handle)
            if (region == null) remove(key) else putString(key, region)
        }.apply()
    }

    /**
     * A blank label becomes "SIM 2" for the second account, and any exception yields an empty
     * list.
     */
    fun lines(): List<Line> = runCatching {
        telecom.callCapablePhoneAccounts.orEmpty().mapIndexed { index, handle ->
            val label = telecom.getPhoneAccount(handle)?.label?.toString().orEmpty()
                .ifBlank { "SIM ${index + 1}" }
            Line(handle, label, forAccount(handle))
        }
    }.getOrDefault(emptyList())

    /** Compte explicite : manuel, puis SIM de ce compte, puis défaut global manuel. */
    fun forAccount(handle: PhoneAccountHandle?): String? {
        if (handle == null) return defaultRegion()
        manual(handle)?.let { return it }
        val detected = runCatching {
            val manager = context.getSystemService(TelephonyManager::class.java).run {
                // Below API 26 the subscription id comes from the account extras, and -1 or a
                // missing account leaves the manager, and so the detected country, null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createForPhoneAccountHandle(handle)
                } else {
                    val subId = telecom.getPhoneAccount(handle)?.extras
                        ?.getInt("android.telecom.extra.SUBSCRIPTION_ID", -1)
                    subId?.takeIf { it >= 0 }?.let(::createForSubscriptionId)
                }
            }
            InternationalNumbers.region(manager?.simCountryIso)
        }.getOrNull()
        return CountrySelection.forLine(manual(handle), detected, manual())
    }

    /** Numéro sans ligne déterminée. */
    fun defaultRegion(): String? = manual() ?: CountrySelection.withoutLine(
        manual = null,
        simCountries = runCatching {
            context.getSystemService(SubscriptionManager::class.java)
                .activeSubscriptionInfoList
                .orEmpty()
                .map { it.countryIso }
        }.getOrDefault(emptyList()),
    )

    /** Ligne conservée dans un journal puis défaut global, jamais défaut mixte. */
    fun forLog(accountId: String?, component: String?): String? {
        if (accountId.isNullOrBlank()) return defaultRegion()
        // A blank component matches any component, and zero or several matches give null, so only
        // the global manual value remains.
        val line = lines().filter {
            it.handle.id == accountId &&
                (component.isNullOrBlank() || it.handle.componentName.flattenToString() == component)
        }.singleOrNull()
        return line?.country ?: manual()
    }

    /**
     * Changing this format orphans values already stored.
     */
    private fun key(handle: PhoneAccountHandle?) =
        if (handle == null) "number_country_default"
        else "number_country_account_${handle.componentName.flattenToString()}/${handle.id}"
}
