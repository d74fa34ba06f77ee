package com.welbebex.launcher.ui.screens

import androidx.compose.ui.graphics.ImageBitmap

// Placeholder for the app icon cache that the home screen's part writes; keyed "packId:packageName".
val iconCache = mutableMapOf<String, ImageBitmap>()

fun clearAppIconCache() = iconCache.clear()
