/*
 * Lists the call-log filter choices, each pairing a string resource id for its label with a
 * Material icon for display.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallMissed
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.List
import androidx.compose.ui.graphics.vector.ImageVector
import fr.brariro.phonezen.R

/**
 * labelRes is an R.string id, not text, so it must be resolved through resources before display;
 * the order of the entries sets each ordinal and the order returned by entries.
 */
enum class CallFilter(val labelRes: Int, val icon: ImageVector) {
    ALL(R.string.filter_all, Icons.Default.List),
    MISSED(R.string.filter_missed, Icons.Default.CallMissed),
    INCOMING(R.string.filter_incoming, Icons.Default.CallReceived),
    OUTGOING(R.string.filter_outgoing, Icons.Default.CallMade),
    BLOCKED(R.string.filter_blocked, Icons.Default.Block)
}
