/*
 * Draws one whitelist row with a shield icon, a label column and a delete button. The label shows
 * the contact name above the number when a usable name exists, or the number alone otherwise.
 * Pressing delete removes nothing by itself. It only sets the shared confirmDelete flag to true,
 * and WhitelistEntryRemoveButton sets the same flag back to false after calling onRemove. The
 * caller owns that MutableState, so the row and the confirmation controls must receive the same
 * instance.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fr.brariro.phonezen.ui.theme.AppColors

/**
 * Declared on ColumnScope, so it must be called inside a Column. The inner weight modifier belongs
 * to the Row scope, not to this receiver.
 */
@Composable
internal fun ColumnScope.WhitelistEntryContent(
    contactName: String?,
    number: String,
    colors: AppColors,
    confirmDelete: MutableState<Boolean>
) {
    // Layout principal de la ligne : icône bouclier + libellé (contact ou numéro) + suppression.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Indicateur visuel de l'autorisation sur le numéro.
        Icon(
            imageVector = Icons.Default.Shield,
            contentDescription = null,
            tint = colors.neonCyan,
            modifier = Modifier.size(20.dp)
        )

        // A fixed 12dp gap separates the 20dp icon from the label column, which takes all
        // remaining width through weight(1f).
        Spacer(Modifier.width(12.dp))

        // Libellé principal : contact résolu si disponible, sinon numéro seul.
        Column(Modifier.weight(1f)) {
            // isNullOrBlank treats null, empty and whitespace-only names alike, so a name of " "
            // falls back to showing the number alone.
            if (contactName.isNullOrBlank()) {
                // Forcing left-to-right text direction keeps digits and a leading + in their order
                // even under a right-to-left locale.
                Text(
                    number,
                    color = colors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    style = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)
                )
            } else {
                // contactName is smart-cast to a non-null String here because the blank check
                // failed. It is drawn at 15sp, one point smaller than a lone number.
                Text(
                    contactName,
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                // Under a name, the number becomes a secondary line at 12sp in the secondary
                // colour, again forced left-to-right.
                Text(
                    number,
                    color = colors.textSecond,
                    fontSize = 12.sp,
                    style = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)
                )
            }
        }

        // Bouton de suppression : demande d'abord une confirmation.
        IconButton(onClick = { confirmDelete.value = true }) {
            // Drawing the icon is delegated, so its tint stays defined in one place.
            WhitelistEntryDeleteIcon(colors)
        }
    }
}
