/*
 * Shows a dialog for viewing, adding and removing fast-dial entries, with the list kept in the
 * UserPreferences singleton. Adding goes through the system contact picker. The returned contact
 * URI is read for name, photo and ID, a second query on the phone table fetches a number for that
 * ID, and only an entry that has a number is stored. Each row has a red box that removes the entry
 * when tapped. Both paths change preferences rather than local state, and the list read back from
 * preferences is what drives the rows shown.
 */
package com.welbebex.launcher.ui.screens

import android.net.Uri
import android.provider.ContactsContract
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.welbebex.launcher.data.FastDialContact
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlin.io.use

/**
 * onDismiss is called only by the dialog's own dismiss request and the close button. Picking a
 * contact or removing one leaves the dialog open.
 */
@Composable
fun FastDialEditDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // remember keeps the instance across recompositions, so getInstance is not called again on
    // every pass.
    val prefs = remember { UserPreferences.getInstance(context) }
    // Contacts are observable state in preferences, so an add or remove recomposes the list.
    val contacts = prefs.fastDialContacts

    // Tek bir akıllı launcher, Activity Result API üzerinden rehberi açar
    val contactPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickContact()
    ) { uri: Uri? ->
        uri?.let {
            // This callback runs when the picker returns. A null uri, as when the user backs out,
            // skips all of it, so nothing is added.
            try {
                // Cursor'ı URI üzerinden güvenli bir şekilde aç
                context.contentResolver.query(
                    uri,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone._ID
                    ),
                    null, null, null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // getColumnIndex returns -1 when a column is absent from the cursor, which
                        // is why each read below checks for an index of at least 0.
                        val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                        val photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)
                        // The _ID read from the picked contact's row is what the second query
                        // filters on as CONTACT_ID.
                        val idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)

                        // A missing column and a null display name both fall back to "Unknown", so
                        // every stored entry has a non-null name.
                        val name = (if (nameIndex >= 0) cursor.getString(nameIndex) else null) ?: "Unknown"

                        // photoUri stays null when the column is missing or the contact has no
                        // photo, and it is passed on unchanged.
                        val photoUri = if (photoIndex >= 0) cursor.getString(photoIndex) else null

                        // Contact ID'yi al
                        val contactId = if (idIndex >= 0) cursor.getString(idIndex) else null

                        // Standart Android API'si ile telefon numarasını al
                        val phoneNumber = contactId?.let { id ->
                            context.contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                                "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
                                arrayOf(id),
                                null
                            )?.use { phoneCursor ->
                                if (phoneCursor.moveToFirst()) {
                                    // When a contact has several numbers, only the first row
                                    // returned is used. No sort order is given, so the provider's
                                    // default order decides which number that is.
                                    val phoneIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                    if (phoneIndex >= 0) phoneCursor.getString(phoneIndex) else null
                                } else null
                            }
                        }

                        // A contact with no number, or an empty one, is dropped without any
                        // message. A missing contact ID ends up here too, because phoneNumber is
                        // then null.
                        if (!phoneNumber.isNullOrEmpty()) {
                            // The check above lets phoneNumber pass as a non-null String here.
                            prefs.addFastDialContact(
                                FastDialContact(
                                    name = name,
                                    phoneNumber = phoneNumber,
                                    photoUri = photoUri
                                )
                            )
                        }
                    }
                }
            } catch (e: SecurityException) {
                // İzin reddedildiğinde kullanıcıyı uyar
                Toast.makeText(
                    context,
                    "Rehber izni gerekli. Ayarlar > Uygulamalar > GT Launcher > İzinler",
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                // Diğer hatalarda sessizce devam et
            }
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        // Modifier order matters here. The background is drawn inside the rounded clip, and the
        // final padding insets the content within that background. verticalScroll wraps
        // everything, so the list and the buttons scroll as one block.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .clip(RoundedCornerShape(16.dp))
                .background(WelbebexColors.black)
                .padding(16.dp)
        ) {
            Text(
                text = WelbebexStrings.editFastDial,
                color = WelbebexColors.orange,
                style = WelbebexTypography.titleMedium,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // With no entries, a centred placeholder is shown instead of the rows.
            if (contacts.isEmpty()) {
                Text(
                    text = WelbebexStrings.noContacts,
                    color = WelbebexColors.gray,
                    style = WelbebexTypography.labelMedium,
                    modifier = Modifier
                        .padding(vertical = 24.dp)
                        .align(Alignment.CenterHorizontally)
                )
            } else {
                // Rows appear in the order the preferences list holds them. No keys are given, so
                // each row is identified by its position.
                contacts.forEach { contact ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(WelbebexColors.darkGray)
                            .padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) lets the name and number take the remaining width, which
                        // keeps the remove box at its own size on the right edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = contact.name,
                                color = WelbebexColors.cream,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = contact.phoneNumber,
                                color = WelbebexColors.gray,
                                fontSize = 12.sp
                            )
                        }
                        // clickable comes before padding, so the whole padded box is the touch
                        // target. A tap removes this entry through preferences, and the list
                        // redraws without it.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(WelbebexColors.red)
                                .clickable { prefs.removeFastDialContact(contact) }
                                .padding(8.dp)
                        ) {
                            Text("X", color = Color.Black, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // This spacer always separates the list from the buttons below, whether the add button
            // is shown or not.
            Spacer(Modifier.height(16.dp))

            // Nativ Seçici'yi tetikleyen tek bir buton
            if (contacts.size < 8) {
                // The add button is hidden once eight entries exist, so the picker cannot be
                // opened from this dialog past that count. PickContact takes no input, which is
                // why launch(null) is used.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(WelbebexColors.blue)
                        .clickable { contactPickerLauncher.launch(null) }
                        .padding(12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(WelbebexStrings.addContact, color = WelbebexColors.black, fontWeight = FontWeight.Bold)
                }
                // This spacer is part of the add-button branch. With the button hidden, the close
                // button sits directly under the 16dp spacer above.
                Spacer(Modifier.height(8.dp))
            }

            // The close button calls the same onDismiss as tapping outside the dialog.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(WelbebexColors.tangerine)
                    .clickable { onDismiss() }
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(WelbebexStrings.close, color = WelbebexColors.black, fontWeight = FontWeight.Bold)
            }
        }
    }
}
