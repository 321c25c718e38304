package fr.brariro.phonezen.viewmodel

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/** Name of the chosen [fr.brariro.phonezen.ui.theme.AppTheme]. */
val THEME_KEY = stringPreferencesKey("app_theme")

private val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

fun Context.getDataStore(): DataStore<Preferences> = applicationContext.themeDataStore
