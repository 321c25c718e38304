/*
 * Shows a reported number's tag as small cyan text inside a column, translating the stored default
 * tag through string resources and showing any other tag as stored.
 */
package fr.brariro.phonezen.ui.screens

import android.content.res.Resources
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.R
import fr.brariro.phonezen.ui.theme.AppColors

internal class ReportedNumberCardLabel(
    private val tag: String,
    private val strings: Resources,
    private val c: AppColors,
) {
    @Composable
    fun ColumnScope.Content() {
        // The comparison is exact and case-sensitive, so a tag spelled or cased differently is not
        // translated.
        Text(
            // The default tag is stored in French; show it in the current locale
            text = if (tag == "Indésirable") strings.getString(R.string.reported_unwanted) else tag,
            modifier =
                Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = c.neonCyan,
            fontSize = 10.sp,
        )
    }
}
