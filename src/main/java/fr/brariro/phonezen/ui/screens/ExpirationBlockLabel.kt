/*
 * Shows an expiration entry's days-remaining label as small bold text tinted with the given bar
 * colour.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ExpirationBlockLabel(
    private val info: ExpirationInfo,
    private val barColor: Color,
) {
    @Composable
    fun Content() {
        // The padding is set on the Text's own modifier, so it adds space around the label inside
        // whatever container the caller places it in.
        Text(
            text = info.daysRemainingLabel,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = barColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
