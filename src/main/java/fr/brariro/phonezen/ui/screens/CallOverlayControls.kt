package fr.brariro.phonezen.ui.screens

import fr.brariro.phonezen.data.model.CallStatus

/**
 * Contrôles d'un appel affiché à l'écran : informations sur l'appelant,
 * état de l'appel, rejet et réponse.
 */
interface CallOverlayControls {
    /**
     * Caller fields are non-null, so an unknown caller still needs a string.
     */
    val callerName: String
    val callerNumber: String
    val callStatus: CallStatus
    fun reject()
    fun answer()
}
