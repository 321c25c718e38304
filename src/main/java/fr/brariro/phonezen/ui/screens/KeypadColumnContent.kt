/*
 * Lays out the dial pad keys three to a centered row and connects each key's presses to the shared
 * number text in numberState. A tap appends the key's main label. A long press on "0" appends a
 * plus sign, and a long press on "1" starts a voicemail call through onCallWithSim using the first
 * entry of simsState.
 */
package fr.brariro.phonezen.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fr.brariro.phonezen.util.SimInfo
import fr.brariro.phonezen.util.callVoicemail

// Column body of the dial pad: rows of [DialKey]s, each row followed by a spacer.
internal class KeypadColumnContent(
    private val spacing: Dp,
    private val context: Context,
    private val onCallWithSim: (String, Int) -> Unit,
    private val keySize: Dp,
    private val keyFontSize: Float,
    private val numberState: MutableState<String>,
    private val simsState: MutableState<List<SimInfo>>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // chunked(3) splits the keys into rows of three, and if the key count is not a
            // multiple of three the last row holds the remainder.
            DIAL_KEYS.chunked(3).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    row.forEach { key ->
                        val onClick =
                            remember(key) {
                                {
                                    // The value is read when the key is clicked, not when the
                                    // lambda is built, so tapping "5" while the text is "12" gives
                                    // "125". remember(key) keeps the same lambda across
                                    // recompositions.
                                    numberState.value = numberState.value + key.main
                                }
                            }
                        // The lambda is cached per key, context and callback, so it is rebuilt
                        // only when one of these changes.
                        val onLongClick =
                            remember(key, context, onCallWithSim) {
                                {
                                    if (key.main == "0")
                                        // A long press on "0" appends "+" instead of the digit, so
                                        // "33" becomes "33+". Keys other than "0" and "1" do
                                        // nothing on a long press.
                                        numberState.value = numberState.value + "+"
                                    if (key.main == "1") {
                                        // Long-press "1" dials the voicemail
                                        // of the first SIM.
                                        val s = simsState.value.firstOrNull()
                                        // If the SIM list is empty, no voicemail call is made.
                                        if (s != null) {
                                            callVoicemail(context, s, onCallWithSim)
                                        }
                                    }
                                }
                            }

                        DialKey(key, onClick, onLongClick, keySize, keyFontSize)
                    }
                }
                // A spacer follows every row, including the last, so a gap of the given spacing
                // also trails the final row.
                Spacer(Modifier.height(spacing))
            }
        }
    }
}
