package fr.brariro.phonezen.viewmodel

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile

/** Name of the chosen [fr.brariro.phonezen.ui.theme.AppTheme]. */
val THEME_KEY = stringPreferencesKey("app_theme")

private var themeStore: Pair<Context, DataStore<Preferences>>? = null

/** One settings DataStore per application. */
fun Context.getDataStore(): DataStore<Preferences> = synchronized(THEME_KEY) {
    val app = applicationContext
    themeStore?.takeIf { it.first === app }?.second
        ?: PreferenceDataStoreFactory.create { app.preferencesDataStoreFile("settings") }.also { themeStore = app to it }
}
