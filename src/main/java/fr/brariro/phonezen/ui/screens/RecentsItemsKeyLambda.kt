/*
 * Turns an index into a list key by fetching that call group and passing both to the supplied key
 * function.
 */
package fr.brariro.phonezen.ui.screens

import fr.brariro.phonezen.data.model.CallGroup

internal class RecentsItemsKeyLambda(
    private val key: (Int, CallGroup) -> Any,
    private val items: List<CallGroup>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val group = items[index]
        return key(index, group)
    }
}
