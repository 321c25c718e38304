/*
 * Holds one active SIM: its slot, display texts, voicemail number and subscription.
 */
package fr.brariro.phonezen.util

data class SimInfo(
    val slotIndex: Int,
    val label: String,
    val carrierName: String,
    val voicemail: String,
    val subscriptionId: Int = -1,
)
