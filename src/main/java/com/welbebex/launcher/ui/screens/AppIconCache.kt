package com.welbebex.launcher.ui.screens

import androidx.compose.ui.graphics.ImageBitmap
import java.util.concurrent.ConcurrentHashMap

/**
 * App icons already loaded, kept for the life of the process. Keys are "packId:packageName", so an
 * icon pack change reads fresh entries.
 */
internal val iconCache = ConcurrentHashMap<String, ImageBitmap>()

/** Drops every cached app icon; MainActivity calls it when the system asks to trim memory. */
fun clearAppIconCache() = iconCache.clear()
