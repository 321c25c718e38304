/*
 * Supplies the keypad grid cell, whose tap only sets the shared showDialpad flag to true.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import fr.brariro.phonezen.R

internal class DialpadControlItem(
    private val showDialpad: MutableState<Boolean>,
) {
    /**
     * This cell only ever writes true into the flag, never false; the label is resolved from
     * string resources at composition.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() = ControlCircleBtn(
        icon    = Icons.Filled.Dialpad,
        label   = stringResource(R.string.extra_keypad),
        onClick = { showDialpad.value = true },
    )
}
