/*
 * Groups the font family and nine text styles the theme hands out as one value.
 */
package com.welbebex.launcher.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily

/**
 * As a data class it has equals and copy, so one style can be swapped.
 */
data class WelbebexTypographyScheme(
    val fontFamily: FontFamily,
    val displayLarge: TextStyle,
    val displayMedium: TextStyle,
    val titleLarge: TextStyle,
    val titleMedium: TextStyle,
    val labelLarge: TextStyle,
    val labelMedium: TextStyle,
    val labelSmall: TextStyle,
    val bodyLarge: TextStyle,
    val bodyMedium: TextStyle
)
