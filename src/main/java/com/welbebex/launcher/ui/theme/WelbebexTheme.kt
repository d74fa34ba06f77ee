package com.welbebex.launcher.ui.theme

import androidx.compose.runtime.Composable

object WelbebexTheme {
    /**
     * This reads the scheme provided through localWelbebexColors at the current composition point, so
     * it can only be called from a composable. It returns whatever scheme the nearest provider
     * supplies.
     */
    val colors: WelbebexColorScheme
        @Composable
        get() = localWelbebexColors.current
}
