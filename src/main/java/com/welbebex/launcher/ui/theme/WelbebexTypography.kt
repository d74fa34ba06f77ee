package com.welbebex.launcher.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * Composable accessors for the scheme provided through LocalWelbebexTypography; each read resolves
 * against the nearest provider, so a subtree can override the whole scheme. Reading any property
 * outside a providing composition throws.
 */
object WelbebexTypography {
    val displayLarge: TextStyle
        @Composable get() = LocalWelbebexTypography.current.displayLarge
    val displayMedium: TextStyle
        @Composable get() = LocalWelbebexTypography.current.displayMedium
    val titleLarge: TextStyle
        @Composable get() = LocalWelbebexTypography.current.titleLarge
    val titleMedium: TextStyle
        @Composable get() = LocalWelbebexTypography.current.titleMedium
    val labelLarge: TextStyle
        @Composable get() = LocalWelbebexTypography.current.labelLarge
    val labelMedium: TextStyle
        @Composable get() = LocalWelbebexTypography.current.labelMedium
    val labelSmall: TextStyle
        @Composable get() = LocalWelbebexTypography.current.labelSmall
    val bodyLarge: TextStyle
        @Composable get() = LocalWelbebexTypography.current.bodyLarge
    val bodyMedium: TextStyle
        @Composable get() = LocalWelbebexTypography.current.bodyMedium
}
