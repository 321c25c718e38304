/*
 * Gives every list index a null content type.
 */
package fr.brariro.phonezen.ui.screens

public class TopReportedItemsContentType(
    private val items: List<*>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index.
        items[index]
        return null
    }
}
