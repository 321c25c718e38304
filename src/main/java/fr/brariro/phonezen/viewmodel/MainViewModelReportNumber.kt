package fr.brariro.phonezen.viewmodel

import fr.brariro.phonezen.data.local.BlockedCall
import fr.brariro.phonezen.data.model.BlockedNumber

/** Signale un numéro comme spam : insère dans la liste des numéros bloqués
 *  et ajoute une entrée historique. */
internal suspend fun MainViewModel.reportNumber(normalized: String, tag: String) {
    // Two separate inserts: if the second fails, the number stays blocked without history.
    db.blockedNumberDao().insert(
        BlockedNumber(phoneNumber = normalized, label = "Signalé: $tag")
    )
    db.blockedCallDao().insert(
        BlockedCall(number = normalized, name = "Signalé: $tag", type = "SPAM")
    )
}
