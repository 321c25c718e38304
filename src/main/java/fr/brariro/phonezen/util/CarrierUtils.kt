/*
 * Reads the active SIM subscriptions into SimInfo records, pairing each carrier name with a
 * voicemail number. A number the user saved in the "voicemail_numbers" preferences wins over the
 * number the system reports. The dialog functions write or clear that saved number under a
 * "sub_<subscriptionId>" key, and getActiveSims reads the same key back. callVoicemail dials the
 * number, or opens the setup dialog when no number is known.
 */
package fr.brariro.phonezen.util

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import fr.brariro.phonezen.R

/**
 * Any exception, such as a missing phone permission, yields an empty list instead of propagating.
 */
fun getActiveSims(context: Context): List<SimInfo> = try {
    val subscriptionManager = context.getSystemService(SubscriptionManager::class.java)
    val telephonyManager = context.getSystemService(TelephonyManager::class.java)
    val subscriptions: List<SubscriptionInfo> = subscriptionManager?.activeSubscriptionInfoList ?: emptyList()
    subscriptions.map { subscription ->
        val perSubscriptionManager = telephonyManager.createForSubscriptionId(subscription.subscriptionId)
        // A missing or blank carrier name falls back to a generic string resource.
        val carrier = subscription.carrierName?.toString().orEmpty().ifBlank { context.getString(R.string.carrier) }
        val customVoicemail = context.getSharedPreferences("voicemail_numbers", Context.MODE_PRIVATE)
            .getString("sub_${subscription.subscriptionId}", null)
        // A blank system number, or the literal text "null", becomes an empty string.
        val systemVoicemail = runCatching { perSubscriptionManager.voiceMailNumber }.getOrNull()
            ?.takeIf { it.isNotBlank() && it != "null" }
            .orEmpty()
        SimInfo(
            slotIndex = subscription.simSlotIndex,
            label = "SIM ${subscription.simSlotIndex + 1}",
            carrierName = carrier,
            voicemail = customVoicemail ?: systemVoicemail,
            subscriptionId = subscription.subscriptionId,
        )
    }.sortedBy { it.slotIndex }
} catch (_: Exception) { emptyList() }

fun findPhoneAccount(context: Context, subscriptionId: Int): PhoneAccountHandle? {
    // Negative IDs, such as the SimInfo default of -1, are never looked up.
    if (subscriptionId < 0) return null
    val telecomManager = context.getSystemService(TelecomManager::class.java)
    val telephonyManager = context.getSystemService(TelephonyManager::class.java)
    return runCatching {
        telecomManager.callCapablePhoneAccounts.firstOrNull { handle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                telephonyManager.createForPhoneAccountHandle(handle)?.subscriptionId == subscriptionId
            } else {
                telecomManager.getPhoneAccount(handle)?.extras?.getInt(
                    "android.telecom.extra.SUBSCRIPTION_ID", -1
                ) == subscriptionId
            }
        }
    }.getOrNull()
}

fun configureVoicemail(context: Context, sim: SimInfo, onSaved: () -> Unit = {}) {
    val input = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_PHONE
        hint = context.getString(R.string.vm_number)
        setText(sim.voicemail)
    }
    val preferences = context.getSharedPreferences("voicemail_numbers", Context.MODE_PRIVATE)
    val dialog = AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.vm_title, sim.label, sim.carrierName))
        .setMessage(context.getString(R.string.vm_explanation))
        .setView(input)
        .setPositiveButton(context.getString(R.string.save), null)
        .setNeutralButton(context.getString(R.string.automatic)) { _, _ ->
            preferences.edit().remove("sub_${sim.subscriptionId}").apply()
            onSaved()
        }
        .setNegativeButton(context.getString(R.string.cancel), null)
        .create()
    // The positive listener is set after showing because a builder listener would always close the
    // dialog, even on invalid input.
    dialog.setOnShowListener {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // For example, "+33 (6) 12-34.56" becomes "+336123456", which then passes the check
            // below.
            val value = input.text.toString().replace(Regex("[\\s().-]"), "")
            // Allows one optional leading plus followed by 1 to 20 digits.
            if (!value.matches(Regex("\\+?[0-9]{1,20}"))) {
                input.error = context.getString(R.string.invalid_number)
            } else {
                preferences.edit().putString("sub_${sim.subscriptionId}", value).apply()
                onSaved()
                dialog.dismiss()
            }
        }
    }
    dialog.show()
}

fun showVoicemailSettings(context: Context, onSaved: () -> Unit = {}) {
    val sims = getActiveSims(context)
    if (sims.isEmpty()) {
        Toast.makeText(context, context.getString(R.string.no_sim), Toast.LENGTH_LONG).show()
        return
    }
    // A single SIM skips the chooser list.
    if (sims.size == 1) configureVoicemail(context, sims.first(), onSaved)
    else {
        val labels = sims.map { "${it.label} · ${it.carrierName}" }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.configure_vm))
            .setItems(labels) { _, index -> configureVoicemail(context, sims[index], onSaved) }
            .show()
    }
}

fun callVoicemail(context: Context, sim: SimInfo, call: (String, Int) -> Unit) {
    // Resolve the current SIM by subscription ID before reading or dialing.
    val current = getActiveSims(context).find { it.subscriptionId == sim.subscriptionId }
    // The SIM may have been removed since the caller obtained sim.
    if (current == null) {
        Toast.makeText(context, context.getString(R.string.sim_gone), Toast.LENGTH_LONG).show()
    } else if (current.voicemail.isBlank()) {
        // onSaved is not passed, so after saving the user must start the call again.
        configureVoicemail(context, current)
    } else {
        call(current.voicemail, current.subscriptionId)
    }
}

/**
 * Uses the first SIM in slot order, or null when there is none.
 */
fun getCarrierName(context: Context): String? = getActiveSims(context).firstOrNull()?.carrierName
/**
 * Queries the default TelephonyManager rather than a specific subscription, and ignores saved
 * numbers.
 */
fun getSystemVoicemailNumber(context: Context): String? = runCatching { context.getSystemService(TelephonyManager::class.java).voiceMailNumber }
    .getOrNull()?.takeIf { it.isNotBlank() && it != "null" }
fun getVoicemailNumber(context: Context): String = getActiveSims(context).firstOrNull()?.voicemail.orEmpty()
fun getCarrierDebugInfo(context: Context): String = getActiveSims(context).joinToString("\n") { sim ->
    "${sim.label} · ${sim.carrierName} · ${sim.voicemail.ifBlank { context.getString(R.string.not_configured) }}"
}
