package fr.brariro.phonezen.voicemail

// Maps a list index to the key of the item at that index.
class VoicemailItemsKey(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    /**
     * Index must lie within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
