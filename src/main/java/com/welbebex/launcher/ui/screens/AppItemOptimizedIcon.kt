package com.welbebex.launcher.ui.screens

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.welbebex.launcher.services.IconPackManager

// Loads the app's icon through the icon pack; null if loading fails.
fun appItemOptimizedIcon(context: Context, app: AppInfo): ImageBitmap? {
    try {
        // Any exception from lookup or conversion becomes null, so callers must handle a missing
        // icon.
        return IconPackManager.drawableToBitmap(IconPackManager.getIcon(context, app.packageName)).asImageBitmap()
    } catch (e: Exception) {
        return null
    }
}
