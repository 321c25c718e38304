/*
 * Lists the app's screens, each pairing a title string resource with a filled Material icon.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.ui.graphics.vector.ImageVector
import fr.brariro.phonezen.R

// ─── Screen enum ──────────────────────────────────────────────────────────────

enum class Screen(val titleRes: Int, val icon: ImageVector) {
    /**
     * titleRes is a resource id, not text, so it must be resolved through resources before it is
     * displayed.
     */
    Onboarding(R.string.nav_onboarding, Icons.Filled.Shield),
    Recents(R.string.nav_recents, Icons.Filled.History),
    Keypad(R.string.nav_keypad, Icons.Filled.Dialpad),
    Contacts(R.string.nav_contacts, Icons.Filled.Contacts),
    /**
     * Declaration order sets each entry's ordinal and its place in Screen.entries, so reordering
     * entries changes both.
     */
    Settings(R.string.nav_settings, Icons.Filled.Settings),
}
