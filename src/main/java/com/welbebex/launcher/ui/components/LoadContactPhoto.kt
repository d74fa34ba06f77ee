package com.welbebex.launcher.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.welbebex.launcher.data.FastDialContact

/** Decodes the contact's photo at half resolution; null when there is no photo or it cannot be read. */
suspend fun loadContactPhoto(contact: FastDialContact, context: Context): Bitmap? {
    // A contact without a photo URI returns null at once and opens no stream.
    val photoUri = contact.photoUri ?: return null
        return try {
            // openInputStream may return null, which also yields null; use closes the stream even
            // if decoding throws.
            context.contentResolver.openInputStream(Uri.parse(photoUri))?.use { input ->
                BitmapFactory.decodeStream(input, null, BitmapFactory.Options().apply { this.inSampleSize = 2 })
            }
        } catch (e: Exception) { null }
}
