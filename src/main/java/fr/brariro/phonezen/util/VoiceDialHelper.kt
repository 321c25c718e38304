package fr.brariro.phonezen.util

/** Reads a spoken command: "appelle Marie", "appeler le 06 12 34 56 78" or a bare number. */
object VoiceDialHelper {
    private val verbs = Regex("^(appel(?:le|er|ez|lez)?|téléphone[rz]?|compose[rz]?|call|dial)\\s+((à|a|au|le|la)\\s+)?", RegexOption.IGNORE_CASE)
    private val numberChars = Regex("^[+0-9][0-9 .\\-]*$")

    /** The number or the name to call, or null when the phrase is not understood. */
    fun parseCommand(spoken: String): String? {
        val text = spoken.trim()
        if (isPhoneNumber(text)) return text
        val match = verbs.find(text) ?: return null
        return text.substring(match.range.last + 1).trim().takeIf { it.isNotEmpty() }
    }

    /** True for a number of at least three digits, written with spaces, dots or hyphens. */
    fun isPhoneNumber(parsed: String): Boolean =
        parsed.matches(numberChars) && parsed.count { it.isDigit() } >= 3
}
