package com.welbebex.launcher.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.ui.theme.WelbebexTheme

// Helper functions for tr theme colors
private object TrPrimaryColor {
    /**
     * Returns the same WelbebexTheme.colors.primary as EnPrimaryColor, following the currently
     * provided theme.
     */
    @Composable
    operator fun invoke(): Color = WelbebexTheme.colors.primary
}
