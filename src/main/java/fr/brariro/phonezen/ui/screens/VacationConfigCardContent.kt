/*
 * Draws the return-date row from one VacationConfig snapshot and holds no state of its own.
 * hasEndDate picks between two layouts: the formatted date plus a clear button and a "change"
 * label, or the manual-disable text and a "set" label. Clearing is passed straight to the caller's
 * onClear. Opening the picker only flips the caller-owned showDatePicker flag. The caller must
 * build a new instance to show a changed config.
 */
package fr.brariro.phonezen.ui.screens

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.VacationConfig
import fr.brariro.phonezen.ui.theme.AppColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Contenu de la carte de date de retour : libellé et date (ou désactivation
 * manuelle), croix d'effacement si une date est définie, et bouton ouvrant
 * le sélecteur de date.
 */
internal class VacationConfigCardContent(
    private val colors: AppColors,
    private val config: VacationConfig,
    private val onClear: () -> Unit,
    private val strings: Resources,
    private val showDatePicker: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        // The row holds, left to right, the icon, the text column, an optional clear button and
        // the picker button.
        Row(
            modifier              = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Icon(
                imageVector        = Icons.Default.EventAvailable,
                contentDescription = null,
                tint               = colors.neonCyan,
                modifier           = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(10.dp))
            // Inside the Row, weight(1f) gives the text column all the width the fixed-size icon
            // and buttons leave. This pushes both buttons to the right edge.
            Column(
                modifier            = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    strings.getString(R.string.return_date),
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    if (config.hasEndDate) {
                        // endTimestamp is read as epoch milliseconds. The pattern gives an
                        // abbreviated weekday, a two-digit day, the full month name and a
                        // four-digit year. Names follow the device's default locale at composition
                        // time.
                        SimpleDateFormat("EEE dd MMMM yyyy", Locale.getDefault())
                            .format(Date(config.endTimestamp))
                    } else {
                        // Without an end date, the profile stays on until it is turned off by
                        // hand. This shows in secondary colour instead of cyan.
                        strings.getString(R.string.manual_disable)
                    },
                    color = if (config.hasEndDate) colors.neonCyan else colors.textSecond,
                    fontSize = 11.sp
                )
            }
            // The clear button exists only when there is a date to clear, so onClear is never
            // offered for an empty config.
            if (config.hasEndDate) {
                IconButton(
                    onClick = onClear,
                    modifier = Modifier.size(30.dp)
                ) {
                    Icon(
                        imageVector        = Icons.Default.Close,
                        contentDescription = null,
                        tint               = colors.neonRed,
                        modifier           = Modifier.size(16.dp)
                    )
                }
            }
            // remember keeps one lambda instance across recompositions. The click only sets the
            // shared flag to true; whoever owns showDatePicker shows and dismisses the dialog.
            TextButton(onClick = remember { { showDatePicker.value = true } }) {
                // The label changes with hasEndDate, so the same button reads as "change" or
                // "set".
                Text(
                    if (config.hasEndDate) {
                        strings.getString(R.string.change_date)
                    } else {
                        strings.getString(R.string.set_date)
                    },
                    color    = colors.neonCyan,
                    fontSize = 12.sp
                )
            }
        }
    }
}
