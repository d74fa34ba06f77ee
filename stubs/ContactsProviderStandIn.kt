// Stands in for the phone's contacts provider (ContactsContract, authority "com.android.contacts")
// as the launcher's search and fast-dial editor read it: the phone rows (CommonDataKinds.Phone.
// CONTENT_URI), the e-mail rows (CommonDataKinds.Email.CONTENT_URI) and a picked contact's row
// (content://com.android.contacts/contacts/<id>) of the contacts it is given, kept in in-memory
// SQLite tables under the provider's own column names, so the caller's projection, selection,
// arguments and sort order are applied as the provider applies them.
package com.welbebex.launcher.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Email

class ContactsProviderStandIn : ContentProvider() {
    private val db = SQLiteDatabase.create(null)

    override fun onCreate(): Boolean {
        db.execSQL("CREATE TABLE phones (_id INTEGER, contact_id INTEGER, display_name TEXT, data1 TEXT, photo_uri TEXT)")
        db.execSQL("CREATE TABLE emails (contact_id INTEGER, data1 TEXT)")
        return true
    }

    /** A contact with one number and, when given, one e-mail address. */
    fun addContact(id: Long, name: String, number: String, email: String? = null) {
        db.execSQL("INSERT INTO phones VALUES (?, ?, ?, ?, NULL)", arrayOf(id, id, name, number))
        if (email != null) db.execSQL("INSERT INTO emails VALUES (?, ?)", arrayOf(id, email))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        if (uri.pathSegments.first() == "contacts") // one person: one number each, so its phone row
            /**
             * For a contact URI, selection and sort order are dropped, where the real provider
             * applies them.
             */
            db.query("phones", projection, "contact_id = ?", arrayOf(ContentUris.parseId(uri).toString()), null, null, null)
        else db.query(if (uri == Email.CONTENT_URI) "emails" else "phones", projection, selection, selectionArgs, null, null, sortOrder)

    override fun getType(uri: Uri): String? = null
    /**
     * Writes do nothing here, unlike the real provider.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
