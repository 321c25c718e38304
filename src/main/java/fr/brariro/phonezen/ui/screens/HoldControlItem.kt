/*
 * Builds the hold/resume grid cell: every visual attribute follows isOnHold from the shared call
 * state, and a tap asks toggleHold to flip it.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Pause
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.CallUiState
import fr.brariro.phonezen.viewmodel.InCallViewModel

internal class HoldControlItem(
    private val neonGreen: Color,
    private val neonCyan: Color,
    private val vm: InCallViewModel,
    private val state: State<CallUiState>,
) {
    /**
     * On hold, the cell shows a check icon, the resume label, an active look and neonGreen;
     * otherwise a pause icon, the hold label and neonCyan. The tap passes no current value to
     * toggleHold, so the cell keeps no hold state of its own.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() = ControlCircleBtn(
        icon       = if (state.value.isOnHold) Icons.Filled.CheckCircle else Icons.Filled.Pause,
        label      = stringResource(if (state.value.isOnHold) R.string.extra_resume else R.string.extra_hold),
        active     = state.value.isOnHold,
        activeTint = if (state.value.isOnHold) neonGreen else neonCyan,
        onClick    = { vm.toggleHold() },
    )
}
