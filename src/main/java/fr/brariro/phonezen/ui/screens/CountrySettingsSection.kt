/*
 * Renders a settings card showing the detected country for call protection, and lets the user
 * override the region for the default or for one phone account line through a searchable picker
 * dialog. The card reads the lines and the default region from CountrySettings. Tapping the
 * summary opens the picker for the default, and tapping a line opens it for that line's handle.
 * Picking a country or Automatic writes through settings.set, bumps the local revision so lines
 * are re-read, closes the dialog and calls onChanged. A caller can raise version to force the same
 * reload.
 */
package fr.brariro.phonezen.ui.screens

import android.content.Context
import android.telecom.PhoneAccountHandle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.utils.CountrySettings
import fr.brariro.phonezen.utils.InternationalNumbers
import java.util.Locale

@Composable
fun CountrySettingsSection(
    version: Int = 0,
    onChanged: () -> Unit
) {
    val context = LocalContext.current
    val c = LocalColors.current
    // Keyed on context, so recomposition reuses one CountrySettings instead of building a new one
    // each frame.
    val settings = remember(context) { CountrySettings(context) }
    val locale = context.resources.configuration.locales[0]
    // revision is only a cache key: incrementing it after a write invalidates the remembered lines
    // below.
    var revision by remember { mutableIntStateOf(0) }
    // Lines are re-read only when revision, version or context changes, and the earlier list is
    // reused otherwise.
    val lines = remember(revision, version, context) { settings.lines() }
    var showPicker by remember { mutableStateOf(false) }
    var editingHandle by remember { mutableStateOf<PhoneAccountHandle?>(null) }
    var query by remember { mutableStateOf("") }

    Card(
        Modifier.fillMaxWidth().padding(16.dp),
        colors = CardDefaults.cardColors(containerColor = c.surfaceVar)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(stringResource(R.string.country_title).removePrefix("🌍 "), color = c.neonCyan)
            // With no lines this is the default region. Otherwise it is a country only if every
            // line agrees: lines FR and FR give "FR", while FR and BE give null, which then shows
            // as "inconnue". Full protection is claimed only when the result is exactly "FR".
            val detected = if (lines.isEmpty()) settings.defaultRegion() else lines.map { it.country }.distinct().singleOrNull()
            val detectedName = detected?.countryDisplayName(context, locale) ?: "inconnue"
            Text(
                "Détection pays : $detectedName · ${if (detected == "FR") "Protection complète" else "Protection générique"}",
                color = c.textSecond,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.clickable {
                    // A null handle makes the picker target the default region rather than a line.
                    editingHandle = null
                    query = ""
                    showPicker = true
                }
            )
            lines.forEach { line ->
                TextButton(onClick = {
                    editingHandle = line.handle
                    query = ""
                    showPicker = true
                }) {
                    // The line counts as manual when settings.manual(handle) is non-null, and as
                    // automatic otherwise.
                    Text(
                        "${line.label}: ${if (settings.manual(line.handle) == null) context.getString(R.string.automatic) else context.getString(R.string.country_manual)} · ${line.country.countryDisplayName(context, locale)}"
                    )
                }
            }
        }
    }

    if (showPicker) {
        // Region codes are paired with localized names and sorted by name. The list is rebuilt
        // only when the locale changes.
        val items = remember(locale) {
            InternationalNumbers.regions
                .map { it to it.countryDisplayName(context, locale) }
                .sortedBy { it.second }
        }
        AlertDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {},
            dismissButton = { TextButton({ showPicker = false }) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.country_select)) },
            text = {
                Column(verticalArrangement = Arrangement.Top) {
                    // Switches the picker's target to the default region and clears the search,
                    // without closing the dialog.
                    TextButton(onClick = {
                        editingHandle = null
                        query = ""
                    }) {
                        Text(
                            "${context.getString(R.string.country_default)}: ${if (settings.manual() == null) context.getString(R.string.automatic) else context.getString(R.string.country_manual)} · ${settings.defaultRegion().countryDisplayName(context, locale)}"
                        )
                    }
                    // Copied to a local val so the null check smart-casts, which a delegated var
                    // does not allow.
                    val editor = editingHandle
                    if (editor != null) {
                        // If the handle is no longer among the lines, the label falls back to an
                        // empty string.
                        val line = lines.firstOrNull { it.handle == editor }
                        Text(line?.label.orEmpty(), color = c.textSecond)
                    } else {
                        Text(stringResource(R.string.country_default), color = c.textSecond)
                    }
                    OutlinedTextField(
                        query,
                        { query = it },
                        label = { Text(stringResource(R.string.country_search)) },
                        singleLine = true
                    )
                    // Stores null for the current target, either the line's handle or the default
                    // when editingHandle is null. The labels read this as automatic.
                    TextButton(onClick = {
                        settings.set(editingHandle, null)
                        revision++
                        showPicker = false
                        onChanged()
                    }) { Text(stringResource(R.string.automatic)) }
                    LazyColumn(Modifier.heightIn(max = 340.dp)) {
                        // Matches the region code or the display name, ignoring case. An empty
                        // query keeps every entry.
                        val filtered = items.filter {
                            it.first.contains(query, true) || it.second.contains(query, true)
                        }
                        // Keying rows by region code keeps their identity stable while the filter
                        // changes.
                        items(filtered, key = { it.first }) { (country, name) ->
                            Text(
                                "$name ($country)",
                                Modifier.fillMaxWidth().clickable {
                                    // Uses the same write, revision bump, close and notify
                                    // sequence as the Automatic button.
                                    settings.set(editingHandle, country)
                                    revision++
                                    showPicker = false
                                    onChanged()
                                }.padding(vertical = 12.dp)
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Null maps to the country_unknown string. Otherwise a region-only Locale supplies the name in the
 * given locale, and the raw code is used when that name is blank.
 */
private fun String?.countryDisplayName(
    context: Context,
    locale: Locale
): String {
    if (this == null) return context.getString(R.string.country_unknown)
    return Locale("", this).getDisplayCountry(locale).ifBlank { this }
}
