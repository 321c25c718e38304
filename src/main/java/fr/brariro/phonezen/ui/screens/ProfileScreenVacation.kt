/*
 * Connects VacationConfigSection to MainViewModel by passing it the current vacation config and
 * forwarding its save and clear actions to the view model.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import fr.brariro.phonezen.data.model.VacationConfig
import fr.brariro.phonezen.viewmodel.MainViewModel

class ProfileScreenVacation(
    private val vm: MainViewModel,
    private val vacationConfig: State<VacationConfig>,
) {
    /**
     * This is an extension on AnimatedVisibilityScope so it can serve as AnimatedVisibility
     * content. Reading vacationConfig.value here makes the section recompose whenever that State
     * changes.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        VacationConfigSection(
            config = vacationConfig.value,
            onSave = { vm.saveVacationConfig(it) },
            onClear = { vm.clearVacationEndDate() }
        )
    }
}
