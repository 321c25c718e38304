package fr.brariro.phonezen.voicemail

// Default content type for list items: none.
object VoicemailItemsContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every entry reports the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
