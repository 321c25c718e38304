package fr.brariro.phonezen.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.ShortNumberInfo
import java.util.Locale

/** E.164 autoritaire, régionale seulement en secours, aucune devinette de pays. */
object InternationalNumbers {
    private val util: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

    val regions: Set<String>
        get() = util.supportedRegions

    /**
     * Locale.ROOT makes "fr" become "FR" whatever the device locale.
     */
    fun region(value: String?): String? = value?.uppercase(Locale.ROOT)
        ?.takeIf { it in regions }

    /**
     * Non-ASCII digits become ASCII, and spaces, parentheses, dots and hyphens are dropped: " +33
     * (6) 12.34 " becomes "+3361234".
     */
    fun clean(raw: String?) =
        raw.orEmpty().trim()
            .map { char -> if (Character.isDigit(char)) Character.digit(char, 10).digitToChar() else char }
            .joinToString(separator = "")
            .replace(Regex("[\\s().-]"), "")

    fun e164(raw: String?, region: String?): String? {
        val number = clean(raw)
        if (!number.matches(Regex("\\+?[0-9]+"))) return null
        // Without "+" a region is required. "ZZ" parses only numbers that carry a country code.
        if (!number.startsWith("+") && region == null) return null
        return runCatching {
            util.parse(number, region ?: "ZZ").takeIf(util::isPossibleNumber)
                ?.let { util.format(it, PhoneNumberUtil.PhoneNumberFormat.E164) }
        }.getOrNull()
    }

    fun canonical(raw: String?, region: String?) = e164(raw, region) ?: clean(raw)

    /** National form of a number written with its country code: "+33 6 12 34 56 78" → "06 12 34 56 78"; null otherwise. */
    fun national(raw: String?): String? = clean(raw).takeIf { it.startsWith("+") }?.let { number ->
        runCatching { util.format(util.parse(number, "ZZ"), PhoneNumberUtil.PhoneNumberFormat.NATIONAL) }.getOrNull()
    }

    /** Affichage et stockage historique français exclusifs : `+33612345678` → `0612345678`. */
    fun frenchLocal(raw: String?, region: String?): String? {
        // An unparseable number survives only as a 2–6 digit code under FR.
        val value = e164(raw, region)
            ?: return clean(raw).takeIf { region == "FR" && it.matches(Regex("[0-9]{2,6}")) }
        // "+33" plus nine digits is 12 characters, so "+33612345678" becomes "0612345678". Other
        // lengths give null.
        return ("0" + value.drop(3)).takeIf { value.startsWith("+33") && value.length == 12 }
    }

    fun isEmergency(raw: String?, region: String?): Boolean {
        if (region == null) return false
        return runCatching {
            ShortNumberInfo.getInstance().isEmergencyNumber(clean(raw), region)
        }.getOrDefault(false)
    }

    /** Compatibilité avec une valeur locale historique créée en France. */
    fun matchesStored(raw: String?, stored: String, region: String?): Boolean {
        val current = e164(raw, region)
        if (current == null) return region == "FR" && clean(raw).matches(Regex("[0-9]{2,6}")) &&
            clean(raw) == clean(stored)
        // A stored value without "+" is read as French.
        return current == e164(stored, if (clean(stored).startsWith("+")) null else "FR")
    }

    /**
     * Clé de persistance. Un +33 valide perd son indicatif ; un autre pays reste E.164.
     * Une saisie locale sans pays reste non résolue.
     */
    fun favoriteKey(raw: String?, region: String?): String {
        val value = e164(raw, region)
        // For example, "0612345678" with no region gives "UNRESOLVED:ZZ:0612345678".
        if (value == null) return "UNRESOLVED:${region ?: "ZZ"}:${clean(raw)}"
        // Unlike communityKey, no "0" is added: "+33612345678" becomes "612345678".
        return if (value.startsWith("+33") && value.length == 12) value.drop(3) else value
    }

    /** Clé d'avis membres : locale pour un +33, E.164 sinon, `null` si non résolue. */
    fun communityKey(raw: String?, region: String?): String? {
        val value = e164(raw, region) ?: return null
        return if (value.startsWith("+33") && value.length == 12) "0" + value.drop(3) else value
    }
}
