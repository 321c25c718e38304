package fr.brariro.phonezen.incall

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.ui.screens.InCallScreen
import fr.brariro.phonezen.ui.theme.PhoneZenTheme
import fr.brariro.phonezen.viewmodel.InCallViewModel
import fr.brariro.phonezen.viewmodel.ThemeViewModel

/** Shows the in-call screen while Android has calls; closes when the last one is gone. */
class InCallActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        val popupMode = AppSettings(this).popupMode
        setContent {
            val themeVm: ThemeViewModel = viewModel()
            val theme by themeVm.theme.collectAsState()
            val calls by CallManager.calls.collectAsState()
            LaunchedEffect(calls) { if (calls.isEmpty()) finish() }
            PhoneZenTheme(theme) { InCallScreen(viewModel(), popupMode) }
        }
    }
}
