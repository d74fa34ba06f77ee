/*
 * Holds one app's label, package and activity names, plus an icon image that defaults to null.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.ui.graphics.ImageBitmap

data class AppInfo(
    val label: String,
    val packageName: String,
    val activityName: String,
    val icon: ImageBitmap? = null
)
