package com.welbebex.launcher.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.ui.theme.WelbebexColors

/**
 * Reads WelbebexColors.orange directly, bypassing WelbebexTheme.colors and any theme it provides.
 */
private object EnOrangeColor {
    @Composable
    operator fun invoke(): Color = WelbebexColors.orange
}
