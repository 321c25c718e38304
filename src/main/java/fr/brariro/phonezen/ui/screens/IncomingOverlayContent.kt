/*
 * Renders the panel for an incoming second call as a composable that is called like a function.
 * The constructor captures the colors, the caller details and three callbacks, and invoke() lays
 * them out in a centered column. Data only flows in through the constructor, and each button
 * passes its click straight to its callback. The class holds no state and makes no decision about
 * either call. The cyan color is used twice, for the title and for the middle button.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.rounded.PhonePaused
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R

/**
 * Content of the overlay shown when a second call rings during an active one:
 * a title, the new caller's name (and number when it differs), and three
 * actions: decline, stay on the first call, or answer.
 */
internal class IncomingOverlayContent(
    private val neonCyan: Color,
    private val callerName: String,
    private val callerNumber: String?,
    private val neonRed: Color,
    private val onDecline: () -> Unit,
    private val onStayOnFirstCall: () -> Unit,
    private val neonGreen: Color,
    private val onAnswer: () -> Unit,
) {
    /**
     * Because this is an operator, the instance can be called as content() from another
     * composable.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.extra_incoming),
                style = MaterialTheme.typography.labelMedium,
                color = neonCyan,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(8.dp))
            // Long names are cut to one line with an ellipsis, so the button row stays at a fixed
            // height.
            Text(
                text = callerName,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The number line appears only when it adds something: null, empty and whitespace-only
            // numbers are skipped, and so is a number equal to the name. For example, a name of
            // "555-0100" with the number "555-0100" shows one line. The isNullOrBlank check also
            // lets callerNumber be used as a non-null String inside.
            if (!callerNumber.isNullOrBlank() && callerNumber != callerName) {
                Text(
                    text = callerNumber,
                    color = Color.LightGray.copy(alpha = 0.75f),
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(16.dp))
            // SpaceEvenly spreads the buttons with equal gaps across the full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The buttons read decline, stay, answer from left to right. Each one only
                // forwards its click.
                OverlayActionButton(
                    icon = Icons.Default.CallEnd,
                    label = stringResource(R.string.extra_decline),
                    background = neonRed,
                    onClick = onDecline,
                )
                OverlayActionButton(
                    icon = Icons.Rounded.PhonePaused,
                    label = stringResource(R.string.extra_stay),
                    background = neonCyan,
                    onClick = onStayOnFirstCall,
                )
                OverlayActionButton(
                    icon = Icons.Default.Call,
                    label = stringResource(R.string.extra_answer),
                    background = neonGreen,
                    onClick = onAnswer,
                )
            }
        }
    }
}
