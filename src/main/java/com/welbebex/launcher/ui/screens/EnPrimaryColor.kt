package com.welbebex.launcher.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.ui.theme.WelbebexTheme

// Helper functions for en theme colors
private object EnPrimaryColor {
    /**
     * Reads primary through WelbebexTheme.colors, so it follows whichever theme is currently
     * provided.
     */
    @Composable
    operator fun invoke(): Color = WelbebexTheme.colors.primary
}
