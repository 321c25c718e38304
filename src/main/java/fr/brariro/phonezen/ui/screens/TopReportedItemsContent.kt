/*
 * Draws one lazy-list item by looking up the reported number at the given index and passing the
 * index and number to ReportedNumberCard.
 */
package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fr.brariro.phonezen.data.model.ReportedNumber

public class TopReportedItemsContent(
    private val items: List<ReportedNumber>,
) {
    @Composable
    public fun LazyItemScope.Content(index: Int) {
        // Throws IndexOutOfBoundsException when the index is outside items.
        val number: ReportedNumber = items[index]
        ReportedNumberCard(index, number)
    }
}
