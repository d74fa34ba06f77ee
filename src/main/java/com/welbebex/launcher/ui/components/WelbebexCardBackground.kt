package com.welbebex.launcher.ui.components

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the card's background image on the IO dispatcher. */
internal suspend fun loadBackgroundBitmap(
    backgroundImageUri: String,
    ctx: Context,
    bgBitmap: MutableState<ImageBitmap?>
) {
    // Decoding runs on the IO dispatcher so image reads stay off the caller's thread; cancellation
    // of the caller cancels this block too.
    withContext(Dispatchers.IO) {
        decodeBackgroundImage(backgroundImageUri, ctx, bgBitmap)
    }
}

/** Decodes the image at [backgroundImageUri] into [bgBitmap]; an unreadable image leaves it unset. */
private fun decodeBackgroundImage(backgroundImageUri: String, ctx: Context, bgBitmap: MutableState<ImageBitmap?>) {
    try {
        ctx.contentResolver.openInputStream(Uri.parse(backgroundImageUri))?.use { input ->
            BitmapFactory.decodeStream(input)?.let { bgBitmap.value = it.asImageBitmap() }
        }
    } catch (_: Exception) {}
}
