package com.welbebex.launcher.ui.screens

import androidx.compose.ui.graphics.Color

/** Named color option. */
data class WelbebexColorOption(val name: String, val color: Color)
