/*
 * Shows the active-profile label as small bold text. Its colour is the theme's background colour,
 * so it is only readable when the caller places it on a container filled with a different colour.
 * The padding here sets the badge's inner margin around the text.
 */
package fr.brariro.phonezen.ui.screens

import android.content.res.Resources
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.AppColors

class ProfileCardBadge(
    private val strings: Resources,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = strings.getString(R.string.profile_active_badge),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = colors.background,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
