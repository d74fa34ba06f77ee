/*
 * Holds an icon pack's package name, name and icon drawable as one immutable value.
 */
package com.welbebex.launcher.services

import android.graphics.drawable.Drawable

/**
 * Equality covers all three fields, and Drawable compares by reference.
 */
data class IconPackInfo(
    val packageName: String,
    val name: String,
    val icon: Drawable
)
