/*
 * Holds a track's title, artist and album art, which may be null.
 */
package com.welbebex.launcher.services

import androidx.compose.ui.graphics.ImageBitmap

data class TrackInfo(
    val title: String,
    val artist: String,
    val albumArt: ImageBitmap?
)
