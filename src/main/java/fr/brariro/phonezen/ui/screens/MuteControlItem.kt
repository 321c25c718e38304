/*
 * Builds the mute grid cell from isMuted in the shared call state and sends taps to toggleMute.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.CallUiState
import fr.brariro.phonezen.viewmodel.InCallViewModel

internal class MuteControlItem(
    private val neonCyan: Color,
    private val vm: InCallViewModel,
    private val state: State<CallUiState>,
) {
    /**
     * Muted shows MicOff, the mic-off label and an active look; unmuted shows Mic and the mute
     * label. The tint stays neonCyan either way, unlike the hold cell. State is read during
     * composition, so an update to isMuted redraws this cell.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() = ControlCircleBtn(
        icon      = if (state.value.isMuted) Icons.Filled.MicOff else Icons.Filled.Mic,
        label     = stringResource(if (state.value.isMuted) R.string.extra_mic_off else R.string.extra_mute),
        active    = state.value.isMuted,
        activeTint = neonCyan,
        onClick   = { vm.toggleMute() },
    )
}
