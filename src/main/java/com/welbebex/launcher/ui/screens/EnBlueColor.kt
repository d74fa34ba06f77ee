package com.welbebex.launcher.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.ui.theme.WelbebexColors

/**
 * Reads WelbebexColors.blue directly, bypassing WelbebexTheme.colors and any theme it provides.
 */
private object EnBlueColor {
    @Composable
    operator fun invoke(): Color = WelbebexColors.blue
}
