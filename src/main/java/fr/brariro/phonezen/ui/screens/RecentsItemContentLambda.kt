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
    private val onCall: Function1<String, Unit>,
    private val onAddContact: Function1<String, Unit>,
    private val onEditContact: Function1<String, Unit>,
    private val vm: MainViewModel,
    private val colors: AppColors,
    private val notesDelegate: State<Map<String, String>>,
    private val selectionModeDelegate: MutableState<Boolean>,
    private val selectedNumbersDelegate: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val group = items[index]
            // Notes are keyed by normalized number, but selection below matches the raw
            // group.number.
            val note = notesDelegate.value[PhoneUtils.normalizeNumber(group.number)]
            val selected = selectedNumbersDelegate.value.contains(group.number)
            // Rebuilt only when group is a different instance; otherwise the row gets the same
            // callback object across recompositions.
            val onToggleSelect = remember(group) { ToggleNumberSelectionAction(group, selectedNumbersDelegate, selectionModeDelegate) }
            val onEnterSelectionMode = remember(group) { EnterSelectionModeAction(group, selectionModeDelegate, selectedNumbersDelegate) }
            CallGroupRow(
                group,
                note,
                onCall,
                onAddContact,
                onEditContact,
                vm,
                selectionModeDelegate.value,
                selected,
                onToggleSelect,
                onEnterSelectionMode,
            )
            HorizontalDivider(thickness = Dp(0.5f), color = colors.glassStroke)
    }
}
