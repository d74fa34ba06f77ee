package com.welbebex.launcher.ui.screens

import android.app.WallpaperManager
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.welbebex.launcher.data.UserPreferences

/**
 * Attempts to load the user's chosen background image for the home screen.
 *
 * - If [com.welbebex.launcher.data.UserPreferences.homeBackgroundUri] is set,
 *   opens that URI via ContentResolver and decodes it.
 * - If no custom URI is set, falls back to the system wallpaper via
 *   WallpaperManager.
 *
 * Exceptions are swallowed; callers should treat a null return as
 * "use the normal flat background".
 */
suspend fun loadHomeBackgroundBitmap(
    prefs: UserPreferences,
    context: Context
): ImageBitmap? {

    // 1) Custom background image chosen by the user
    if (prefs.homeBackgroundUri.isNotBlank()) {
        // A set URI that fails to open or decode returns null here; it never falls through to the
        // system wallpaper.
        return try {
            val uri = Uri.parse(prefs.homeBackgroundUri)
            val resolver = context.contentResolver
            // openInputStream may return null; use closes the stream even when decoding throws.
            resolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input)?.asImageBitmap()
            }
        } catch (e: Exception) {
            null
        }
    }

    // 2) Fallback: current system wallpaper
    return try {
        val wm = WallpaperManager.getInstance(context)
        // Reading the wallpaper can throw, for example without permission; that case also yields
        // null.
        val drawable = wm.drawable
        (drawable as? BitmapDrawable)?.bitmap?.asImageBitmap()
    } catch (e: Exception) {
        null
    }
}
