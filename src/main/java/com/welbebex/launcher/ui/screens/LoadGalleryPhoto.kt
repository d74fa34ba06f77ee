/*
 * Loads the most recently added image from shared external storage into galleryPhoto: a MediaStore
 * query sorted newest first yields one row id, which becomes a content URI whose stream is decoded
 * to a bitmap.
 */
package com.welbebex.launcher.ui.screens

import android.content.ContentUris
import android.content.Context
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

suspend fun loadGalleryPhoto(
    context: Context,
    galleryPhoto: MutableState<ImageBitmap?>
) {
    // On an empty gallery, a null cursor or stream, an undecodable image or any exception, the
    // state keeps its previous value.
    try {
        val projection = arrayOf(MediaStore.Images.Media._ID)
        // Descending DATE_ADDED makes moveToFirst land on the newest image.
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            sortOrder
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Index 0 is _ID, the only projected column.
                val id = cursor.getLong(0)
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                context.contentResolver.openInputStream(uri)?.use { stream ->
                    val bitmap = BitmapFactory.decodeStream(stream)
                    if (bitmap != null) {
                        galleryPhoto.value = bitmap.asImageBitmap()
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Ignore gallery load failures
    }
}
