/*
 * Models adding a contact as one of four states: idle, loading, success, or an error carrying its
 * message.
 */
package fr.brariro.phonezen.viewmodel

sealed class AddContactUiState {
    object Idle : AddContactUiState()
    object Loading : AddContactUiState()
    object Success : AddContactUiState()
    data class Error(val message: String) : AddContactUiState()
}
