package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.ui.theme.AppTheme
import fr.brariro.phonezen.ui.theme.LocalColors
import fr.brariro.phonezen.viewmodel.ThemeViewModel

/** Every theme, the current one marked; a tap applies it at once. */
@Composable
fun ThemeSelectorScreen(themeVm: ThemeViewModel, onBack: () -> Unit) {
    val c = LocalColors.current
    val current by themeVm.theme.collectAsState()
    Column(Modifier.fillMaxSize().background(c.background).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { ThemeSelectorScreenParts.backIcon() }
            ThemeSelectorScreenParts.title()
        }
        AppTheme.entries.forEach { theme ->
            Card(
                Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { themeVm.setTheme(theme) },
                colors = CardDefaults.cardColors(containerColor = theme.colors.surface)
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    ThemeSelectorScreenParts.themeIcon()
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(theme.labelRes), color = theme.colors.textPrimary, fontSize = 16.sp)
                        Text(stringResource(theme.descriptionRes), color = theme.colors.textSecond, fontSize = 12.sp)
                    }
                    if (theme == current) ThemeSelectorScreenParts.activeMark()
                }
            }
        }
    }
}
