package fr.brariro.phonezen.ui.screens

import fr.brariro.phonezen.data.model.Contact

/** A rendered row in the list: either a section header or a contact. */
internal sealed class ListItem {
    /**
     * As data classes, two items with the same letter or contact compare equal.
     */
    data class Header(val letter: String) : ListItem()
    data class ContactItem(val contact: Contact) : ListItem()
}
