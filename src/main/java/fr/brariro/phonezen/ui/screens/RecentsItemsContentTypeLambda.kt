package fr.brariro.phonezen.ui.screens

import fr.brariro.phonezen.data.model.CallGroup

/**
 * Every row reports the same null type, so any row slot can be reused for any other.
 */
internal class RecentsItemsContentTypeLambda(
    private val items: List<CallGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup still checks the index
        items[index]
        return null
    }
}
