/*
 * Draws the word "Annuler" in the neon orange taken from the AppColors given at construction.
 */
package fr.brariro.phonezen.voicemail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import fr.brariro.phonezen.ui.theme.AppColors

/** TextButton label cancelling deletion. */
internal class VoicemailCancelLabel(private val c: AppColors) {

    /**
     * As a RowScope extension, it can only be called inside row content, such as a button's
     * content block.
     */
    @Composable
    fun RowScope.Content() {
        Text("Annuler", color = c.neonOrange)
    }
}
