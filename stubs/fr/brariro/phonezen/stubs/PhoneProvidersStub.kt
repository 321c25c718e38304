/*
 * STAND-IN — not part of the app. Robolectric has no contacts or call-log provider; this one,
 * registered under "com.android.contacts" and "call_log", keeps what is inserted in an in-memory
 * SQLite database and answers the queries the app makes (Phone, PhoneLookup, Contacts,
 * RawContacts and Data inserts / updates / deletes, CallLog.Calls query, insert and delete).
 */
package fr.brariro.phonezen.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import org.robolectric.Robolectric

class PhoneProvidersStub : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)")
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, starred INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)")
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, duration INTEGER DEFAULT 0, name TEXT)")
        val name = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '${NAME}')"
        db.execSQL("CREATE VIEW data_v AS SELECT d.*, r.contact_id AS contact_id, $name AS display_name FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id")
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data_v WHERE mimetype = '${PHONE}'")
        db.execSQL("CREATE VIEW contacts_v AS SELECT c._id, c.starred, (SELECT display_name FROM data_v WHERE contact_id = c._id AND mimetype = '${NAME}') AS display_name FROM contacts c")
        return true
    }

    private fun segments(uri: Uri) = uri.pathSegments.orEmpty()

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? {
        val seg = segments(uri)
        val (table, where, whereArgs) = when {
            uri.authority == CallLog.AUTHORITY -> Triple("calls", selection, args)
            seg.firstOrNull() == "phone_lookup" -> {
                // Same number whatever its form: the last nine digits decide.
                val digits = seg.getOrNull(1).orEmpty().filter(Char::isDigit).takeLast(9)
                Triple("phones", "replace(replace(replace(replace(data1,' ',''),'.',''),'-',''),'+','') LIKE ?", arrayOf("%$digits"))
            }
            seg.take(2) == listOf("data", "phones") -> Triple("phones", selection, args)
            seg.firstOrNull() == "data" -> Triple("data_v", selection, args)
            seg.firstOrNull() == "raw_contacts" -> Triple("raw_contacts", selection, args)
            seg.firstOrNull() == "contacts" -> Triple("contacts_v", selection, args)
            else -> return null
        }
        val cols = projection?.map { if (it == ContactsContract.PhoneLookup.NUMBER && table == "phones") "data1 AS number" else it }?.toTypedArray()
        return db.query(table, cols, where, whereArgs?.map { it }?.toTypedArray(), null, null, sort)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val v = ContentValues(values ?: ContentValues())
        val table = when {
            uri.authority == CallLog.AUTHORITY -> "calls"
            segments(uri).firstOrNull() == "raw_contacts" -> {
                // Each raw contact gets its own new contacts row and is never aggregated, unlike
                // the Android contacts provider, which may join raw contacts into an existing
                // contact.
                v.put("contact_id", db.insert("contacts", null, ContentValues().apply { put("starred", 0) }))
                "raw_contacts"
            }
            segments(uri).firstOrNull() == "data" -> "data"
            else -> return null
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, v))
    }

    /**
     * Updating raw contacts or contacts changes nothing and returns 0 in this stub, whereas the
     * Android contacts provider updates those rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int = when {
        segments(uri).firstOrNull() == "data" -> db.update("data", values, selection, args)
        uri.authority == CallLog.AUTHORITY -> db.update("calls", values, selection, args)
        else -> 0
    }

    /**
     * Deleting raw contacts or contacts is a no-op that returns 0 here, whereas the Android
     * contacts provider deletes them.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = when {
        uri.authority == CallLog.AUTHORITY -> db.delete("calls", selection, args)
        segments(uri).firstOrNull() == "data" -> db.delete("data", selection, args)
        else -> 0
    }

    /**
     * Gives null for every URI in this stub, while the Android contacts and call-log providers
     * return the MIME type of their URIs.
     */
    override fun getType(uri: Uri): String? = null

    companion object {
        private const val NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        private const val PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE

        /** Registers the stand-in for both authorities and returns it. */
        fun install(): PhoneProvidersStub {
            val provider = Robolectric.setupContentProvider(PhoneProvidersStub::class.java, ContactsContract.AUTHORITY)
            org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider)
            return provider
        }

        /** A contact with its numbers, as the contacts app would save it. */
        fun addContact(context: Context, name: String, vararg numbers: String): Long {
            val cr = context.contentResolver
            val raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!)
            cr.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
                put("raw_contact_id", raw); put("mimetype", NAME); put("data1", name)
            })
            numbers.forEach { n ->
                cr.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
                    put("raw_contact_id", raw); put("mimetype", PHONE); put("data1", n); put("data2", 2)
                })
            }
            return cr.query(ContactsContract.RawContacts.CONTENT_URI, arrayOf("contact_id"), "_id = ?", arrayOf(raw.toString()), null)!!
                .use { it.moveToFirst(); it.getLong(0) }
        }

        /** A call of the call log, [minutesAgo] before now. */
        fun addCall(context: Context, number: String, type: Int, minutesAgo: Long) {
            context.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
                put(CallLog.Calls.NUMBER, number); put(CallLog.Calls.TYPE, type)
                put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60_000)
            })
        }
    }
}
