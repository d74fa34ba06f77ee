package com.welbebex.launcher.ui.screens

import android.content.Context

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import com.welbebex.launcher.services.IconPackManager

/**
 * Loads an app icon bitmap through IconPackManager.
 * Returns null if loading or conversion fails.
 */
internal suspend fun loadAppIconBitmap(context: Context, packageName: String): ImageBitmap? {
    return try {
        val drawable = IconPackManager.getIcon(context, packageName)
        // Any Exception from either call ends up as null, so callers cannot tell a missing icon
        // from a conversion error.
        IconPackManager.drawableToBitmap(drawable).asImageBitmap()
    } catch (e: Exception) {
        null
    }
}
