/*
 * Turns a key function over index and item into one that takes only the index.
 */
package fr.brariro.phonezen.ui.screens

public class TopReportedItemsKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    public override fun invoke(index: Int): Any = key(index, items[index])
}
