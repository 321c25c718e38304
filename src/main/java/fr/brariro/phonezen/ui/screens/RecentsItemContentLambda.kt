/*
 * Draws one recents row for a list index: it fetches the call group, looks up its note, works out
 * whether the number is selected, and renders the row followed by a divider. Selection mode and
 * the set of selected numbers are MutableState objects passed in from outside. The toggle and
 * enter-selection actions built here write to those same objects, so a change made from one row
 * shows up in every row that reads them.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

import fr.brariro.phonezen.data.model.CallGroup
import fr.brariro.phonezen.ui.theme.AppColors
import fr.brariro.phonezen.utils.PhoneUtils
import fr.brariro.phonezen.viewmodel.MainViewModel

internal class RecentsItemContentLambda(
    private val items: List<CallGroup>,
    private val onCall: (String) -> Unit,
    private val onAddContact: (String) -> Unit,
    private val onEditContact: (String) -> Unit,
    private val vm: MainViewModel,
    private val colors: AppColors,
    private val notes: State<Map<String, String>>,
    private val selectionMode: MutableState<Boolean>,
    private val selectedNumbers: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val group = items[index]
            // Notes are keyed by the normalized number, but the selection check below uses the raw
            // group number.
            val note = notes.value[PhoneUtils.normalizeNumber(group.number)]
            val selected = selectedNumbers.value.contains(group.number)
            // Because remember is keyed on group, both action objects are rebuilt only when this
            // index holds a different group.
            val onToggleSelect = remember(group) { ToggleNumberSelectionAction(group, selectedNumbers, selectionMode) }
            val onEnterSelectionMode = remember(group) { EnterSelectionModeAction(group, selectionMode, selectedNumbers) }
            CallGroupRow(
                group,
                note,
                onCall,
                onAddContact,
                onEditContact,
                vm,
                selectionMode.value,
                selected,
                onToggleSelect,
                onEnterSelectionMode,
            )
            HorizontalDivider(thickness = Dp(0.5f), color = colors.glassStroke)
    }
}
