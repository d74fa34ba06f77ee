package com.welbebex.launcher.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.welbebex.launcher.services.IconPackManager

/** Loads the application icon for a package via [IconPackManager]. */
internal fun loadAppIcon(context: Context, packageName: String, iconBitmap: MutableState<ImageBitmap?>) {
    // Any failure, such as an unknown package, leaves the state null instead of propagating.
    try {
        // The icon comes from the package manager; IconPackManager is used only to turn the
        // drawable into a bitmap.
        val drawable = context.packageManager.getApplicationIcon(packageName)
        // The drawable is converted to a bitmap so Compose can draw it as an ImageBitmap.
        iconBitmap.value = com.welbebex.launcher.services.IconPackManager
            .drawableToBitmap(drawable).asImageBitmap()
    } catch (_: Exception) {
        // Fall back to null icon
        iconBitmap.value = null
    }
}
