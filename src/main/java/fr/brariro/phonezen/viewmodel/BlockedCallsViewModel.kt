package fr.brariro.phonezen.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.brariro.phonezen.data.local.AppDatabase
import fr.brariro.phonezen.data.local.BlockedCall
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class BlockedCallsViewModel(application: Application) : AndroidViewModel(application) {
    
    private val db = AppDatabase.getDatabase(application)
    
    /**
     * The DAO flow stays collected until 5 seconds after the last subscriber leaves, and starts as
     * an empty list.
     */
    val blockedCalls: StateFlow<List<BlockedCall>> = db.blockedCallDao().getAllBlockedCalls()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptyList()
        )
    
    /**
     * Efface un appel bloqué de l'historique
     */
    fun deleteBlockedCall(callId: Int) {
        viewModelScope.launch {
            db.blockedCallDao().deleteById(callId)
        }
    }
    
    /**
     * Efface tous les appels bloqués de l'historique
     */
    fun deleteAllBlockedCalls() {
        viewModelScope.launch {
            db.blockedCallDao().deleteAll()
        }
    }
    
    /**
     * Obtient le nombre total d'appels bloqués
     */
    fun getBlockedCallsCount(): Int {
        // Reads the cached snapshot, so this is 0 until the flow has been collected once.
        return blockedCalls.value.size
    }
    
    /**
     * Filtre les appels bloqués par niveau de risque
     */
    fun getBlockedCallsByRiskLevel(riskLevel: String): List<BlockedCall> {
        // Exact, case-sensitive match.
        return blockedCalls.value.filter { it.riskLevel == riskLevel }
    }
    
    /**
     * Filtre les appels bloqués par raison
     */
    fun getBlockedCallsByReason(reason: String): List<BlockedCall> {
        // Case-insensitive substring match; an empty reason returns every call.
        return blockedCalls.value.filter { it.reason.contains(reason, ignoreCase = true) }
    }
    
    /**
     * Recherche dans les appels bloqués
     */
    fun searchBlockedCalls(query: String): List<BlockedCall> {
        // Searches the number only; an empty query returns every call.
        return blockedCalls.value.filter { 
            it.number.contains(query, ignoreCase = true)
        }
    }
}
