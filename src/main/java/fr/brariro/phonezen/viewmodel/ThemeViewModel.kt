package fr.brariro.phonezen.viewmodel

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.brariro.phonezen.ui.theme.AppTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Manages the active theme. Reads from and writes to DataStore
 * so the user's choice survives app restarts.
 */
class ThemeViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Shown until DataStore first emits, and kept when nothing is stored.
     */
    private val _theme = MutableStateFlow(AppTheme.CYBER_DARK)
    val theme: StateFlow<AppTheme> = _theme.asStateFlow()

    init {
        // Load persisted preference as soon as the ViewModel is created.
        viewModelScope.launch {
            // Collection lasts for the ViewModel's lifetime, so each later DataStore write
            // re-emits here. A missing key leaves the current theme unchanged.
            getApplication<Application>().getDataStore().data.collect { prefs ->
                prefs[THEME_KEY]?.let { name ->
                    _theme.value = AppTheme.valueOf(name)
                }
            }
        }
    }

    fun setTheme(appTheme: AppTheme) {
        // Set in memory first so observers update before the asynchronous write completes.
        _theme.value = appTheme
        viewModelScope.launch {
            getApplication<Application>().getDataStore().edit { it[THEME_KEY] = appTheme.name }
        }
    }
}
