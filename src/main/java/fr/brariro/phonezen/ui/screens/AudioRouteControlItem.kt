/*
 * Wraps the audio route button as an invokable grid cell, fed by the shared call state and sending
 * each chosen route to setAudioRoute.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import fr.brariro.phonezen.data.model.CallUiState
import fr.brariro.phonezen.viewmodel.InCallViewModel

internal class AudioRouteControlItem(
    private val neonCyan: Color,
    private val vm: InCallViewModel,
    private val state: State<CallUiState>,
) {
    /**
     * Reads state.value during composition, so any change to the route or Bluetooth availability
     * recomposes this cell.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() = AudioRouteButton(
        audioRoute  = state.value.audioRoute,
        isBtAvailable = state.value.isBtAvailable,
        activeTint  = neonCyan,
        onSetRoute  = { vm.setAudioRoute(it) },
    )
}
