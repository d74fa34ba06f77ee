// Stands in for the system Contacts provider as the fast-dial editor reads it: a picked contact's
// row (content://com.android.contacts/contacts/<id>) with its name and id, and its phone row from
// data/phones selected by "contact_id = ?". Each person has one number and no photo.
package com.welbebex.launcher.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone

class ContactsProviderStandIn : ContentProvider() {
    /** People by contact id: name to phone number. */
    val people = mutableMapOf<Long, Pair<String, String>>()

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val id = if (uri.pathSegments.first() == "contacts") ContentUris.parseId(uri) else args!!.single().toLong()
        return MatrixCursor(projection).apply {
            people[id]?.let { (name, number) ->
                addRow(projection!!.map { when (it) { Phone.DISPLAY_NAME -> name; Phone.NUMBER -> number; Phone._ID -> id; else -> null } })
            }
        }
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
