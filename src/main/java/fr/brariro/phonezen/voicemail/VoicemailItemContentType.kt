package fr.brariro.phonezen.voicemail

/** Content-type lambda for list items: (i) -> contentType(items[i]). */
internal class VoicemailItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * i must be a valid index into items; otherwise the list access throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
