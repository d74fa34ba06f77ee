/*
 * Immutable value pairing a string key, two text fields and a Compose color.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.ui.graphics.Color

data class ThemeOption(
    val key: String,
    val name: String,
    val description: String,
    val color: Color,
)
