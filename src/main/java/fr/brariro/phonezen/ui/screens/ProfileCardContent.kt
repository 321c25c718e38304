/*
 * Renders the profile card body as three fixed description rows built from string resources,
 * followed by the vacation settings card. That card animates in only while the active profile is
 * VACATION. Reading both State values inside invoke makes the content recompose when either one
 * changes. The card's two actions are forwarded to the view model.
 */
package fr.brariro.phonezen.ui.screens

import android.content.res.Resources
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import fr.brariro.phonezen.R
import fr.brariro.phonezen.data.model.BlockingProfile
import fr.brariro.phonezen.data.model.VacationConfig
import fr.brariro.phonezen.viewmodel.MainViewModel

internal class ProfileCardContent(
    private val strings: Resources,
    private val activeProfile: State<BlockingProfile>,
    private val vm: MainViewModel,
    private val vacationConfig: State<VacationConfig>
) {
    @Composable
    operator fun invoke(profileCard: ColumnScope) {
        // These three rows depend only on resources, so they show the same text whatever profile
        // is active.
        ProfileDetail(
            emoji   = strings.getString(R.string.profiles_allowed),
            text    = strings.getString(R.string.vacation_details)
        )

        ProfileDetail(
            emoji   = strings.getString(R.string.profiles_blocked),
            text    = strings.getString(R.string.vacation_blocked)
        )

        ProfileDetail(
            emoji        = strings.getString(R.string.profiles_ideal),
            text         = strings.getString(R.string.vacation_ideal)
        )

        /* ── Config du profil actif ── */
        profileCard.AnimatedVisibility(visible = activeProfile.value == BlockingProfile.VACATION) {
            // The ColumnScope receiver is needed because this AnimatedVisibility overload is a
            // ColumnScope extension. The picker action calls openVacationMode with 7, and clearing
            // the date is left to the view model.
            VacationConfigCard(
                config = vacationConfig.value,
                onOpenDatePicker = { vm.openVacationMode(7) },
                onClear = { vm.clearVacationEndDate() }
            )
        }
    }
}
