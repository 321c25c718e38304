/*
 * Supplies the trailing gap for the top-reported list as a reusable lazy-item composable.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object TopReportedScreenParts {
    /**
     * The LazyItemScope receiver fits LazyListScope.item's content parameter, adding 24dp below
     * the last row.
     */
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }
}
