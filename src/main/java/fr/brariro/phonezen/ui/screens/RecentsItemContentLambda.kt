package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var dirty = changed
        // A zero in bits 0x6 means the caller did not know scope's state, so compare it here: 4
        // for changed, 2 for same.
        if ((changed and 0x6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // The same check for index in bits 0x30: 32 for changed, 16 for same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
            }
            val group = items[index]
            composer.startReplaceGroup(-1447849489)
            // Notes are keyed by normalized number, but selection below matches the raw
            // group.number.
            val note = notesDelegate.value[PhoneUtils.normalizeNumber(group.number)]
            val selected = selectedNumbersDelegate.value.contains(group.number)
            // Each cached action sits in its own group so its remembered slot stays paired with
            // the right call.
            composer.startReplaceGroup(-1847802079)
            // Rebuilt only when group is a different instance; otherwise the row gets the same
            // callback object across recompositions.
            val value = composer
                .changedInstance(group)
            var it = composer.rememberedValue()
            if (value || it === Composer.Empty) {
                val value_1 = ToggleNumberSelectionAction(group, selectedNumbersDelegate, selectionModeDelegate)
                composer.updateRememberedValue(value_1)
                it = value_1
            }
            val onToggleSelect = it as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1847786864)
            val value_2 = composer
                .changedInstance(group)
            var it_1 = composer.rememberedValue()
            if (value_2 || it_1 === Composer.Empty) {
                val value_3 = EnterSelectionModeAction(group, selectionModeDelegate, selectedNumbersDelegate)
                composer.updateRememberedValue(value_3)
                it_1 = value_3
            }
            val onEnterSelectionMode = it_1 as Function0<Unit>
            composer.endReplaceGroup()
            // Passing 0x0 gives the row no stability hints, so it compares every argument itself.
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
                composer,
                0x0,
            )
            val color = colors.glassStroke
            // A null modifier with default mask 0x1 makes the divider use its default modifier.
            HorizontalDivider(null, Dp(0.5f), color, composer, 0x30, 0x1)
            // Closes the group opened before the row; opens and closes must stay paired.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
