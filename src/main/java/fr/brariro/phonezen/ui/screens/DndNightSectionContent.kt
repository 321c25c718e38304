/*
 * Draws the night do-not-disturb range: two CircularLedClock controls for the start and end hours,
 * joined by an arrow, then a warning line that sums up the range. The hours are fixed when the
 * object is built. The clocks' buttons only call onMinus or onPlus with the key "start" or "end",
 * so the caller must update its own state and build a new instance before the new hours appear.
 * All text comes from the given Resources and all tints come from AppColors.
 */
package fr.brariro.phonezen.ui.screens

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.AppColors

/**
 * The hours are plain Ints and nothing here limits their range, so the summary line shows whatever
 * values are passed.
 */
class DndNightSectionContent(
    private val startHour: Int,
    private val strings: Resources,
    private val onMinus: (String) -> Unit,
    private val onPlus: (String) -> Unit,
    private val colors: AppColors,
    private val endHour: Int,
) {
    /**
     * This is an extension on ColumnScope, so it can only be called where a ColumnScope receiver
     * is in scope, although the receiver itself is not used.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Horloges LED
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both clocks share the same two handlers, and the "start" or "end" string is the
                // only thing that tells them which hour to change.
                CircularLedClock(
                    hour = startHour,
                    label = strings.getString(R.string.night_start),
                    onDecrement = { onMinus("start") },
                    onIncrement = { onPlus("start") }
                )

                // Flèche de liaison
                Icon(
                    Icons.Default.ArrowForward,
                    null,
                    Modifier.padding(top = 18.dp),
                    tint = colors.neonCyan.copy(0.3f)
                )

                CircularLedClock(
                    hour = endHour,
                    label = strings.getString(R.string.night_end),
                    onDecrement = { onMinus("end") },
                    onIncrement = { onPlus("end") }
                )
            }

            // This spacer separates the clocks from the summary line.
            Spacer(Modifier.height(14.dp))

            // Résumé de la plage horaire
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has a null content description, so accessibility services skip it and
                // only the Text carries meaning.
                Icon(Icons.Default.Warning, null, Modifier.size(14.dp), tint = colors.neonOrange)
                Spacer(Modifier.width(8.dp))

                // The start hour is padded to two digits, so 7 becomes "07" and 22 stays "22".
                // Both padded values are passed as format arguments to the night_hours string.
                val start =
                    startHour.toString().padStart(2, '0')
                val end = endHour.toString().padStart(2, '0')

                Text(
                    strings.getString(R.string.night_hours, start, end),
                    color = colors.neonOrange,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
