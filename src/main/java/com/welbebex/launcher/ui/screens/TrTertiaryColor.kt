package com.welbebex.launcher.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.ui.theme.WelbebexTheme

/**
 * Reads tertiary through WelbebexTheme.colors, so it must be called inside composition.
 */
private object TrTertiaryColor {
    @Composable
    operator fun invoke(): Color = WelbebexTheme.colors.tertiary
}
