package fr.brariro.phonezen.service

import android.content.Context
import fr.brariro.phonezen.data.local.AppDatabase
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.data.local.BlockedCall
import fr.brariro.phonezen.data.model.BlockingProfile
import fr.brariro.phonezen.utils.CountryRulesManager
import fr.brariro.phonezen.utils.InternationalNumbers
import fr.brariro.phonezen.utils.PhoneUtils
import java.util.Calendar

/** Decides whether an incoming number is let through; shared by the screening service and the app. */
class SpamDetector(context: Context) {
    private val appContext = context.applicationContext
    private val settings = AppSettings(appContext)

    /** Verdict for a rejected call, as recorded in the history. */
    data class Block(val type: String, val riskLevel: String, val reason: String)

    /** Numbers the community reported often; the screening rejects them. */
    fun setCommunityBlockedNumbers(numbers: Set<String>) { settings.communityBlocked = numbers }

    /**
     * Null lets the call through. Order: emergency, whitelist and country allow-list pass;
     * personal list, community list and country prefixes block; then vacation and night hours
     * block numbers that are neither contacts nor whitelisted.
     */
    suspend fun check(number: String, region: String?, now: Long = System.currentTimeMillis()): Block? {
        val clean = InternationalNumbers.clean(number)
        if (clean.isEmpty()) return null
        val rules = region?.let { CountryRulesManager.loadRules(it, appContext) }
        val local = InternationalNumbers.frenchLocal(number, region) ?: clean
        if (InternationalNumbers.isEmergency(number, region) || rules?.isEmergency(clean) == true) return null
        if (settings.whitelist.any { it == clean || InternationalNumbers.matchesStored(number, it, region) }) return null
        if (rules?.shouldAllow(local) == true) return null

        val e164 = InternationalNumbers.e164(number, region)
        fun same(stored: String) = stored == clean || (e164 != null && InternationalNumbers.e164(stored, region) == e164)
        val personal = AppDatabase.getDatabase(appContext).blockedNumberDao().list()
        personal.firstOrNull { same(it.phoneNumber) }?.let {
            return Block("BLOCKED", "HIGH", it.label.ifBlank { "Liste noire personnelle" })
        }
        if (settings.communityBlocked.any { same(it) }) return Block("SPAM", "CRITICAL", "Signalé par la communauté")
        if (rules != null && rules.blockedPrefixes.any { local.startsWith(it) || clean.startsWith(it) })
            return Block("PREMIUM", "HIGH", "Numéro surtaxé")
        if (rules != null && rules.shouldBlock(local)) return Block("TELEMARKETING", "MEDIUM", "Démarchage")

        val isContact = runCatching { PhoneUtils.lookupContactName(appContext, number) != null }.getOrDefault(false)
        if (isContact) return null
        if (settings.activeProfile(now) == BlockingProfile.VACATION) return Block("VACATION", "LOW", "Mode vacances")
        val hour = Calendar.getInstance().apply { timeInMillis = now }.get(Calendar.HOUR_OF_DAY)
        if (settings.dndEnabled && settings.isNight(hour)) return Block("NIGHT", "LOW", "Nuit calme")
        return null
    }

    /** Adds the rejected call to the history. */
    suspend fun record(number: String, block: Block) {
        AppDatabase.getDatabase(appContext).blockedCallDao().insert(
            BlockedCall(number = number, name = null, type = block.type, riskLevel = block.riskLevel, reason = block.reason)
        )
    }
}
