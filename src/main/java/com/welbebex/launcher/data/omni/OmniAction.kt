/*
 * Holds one labeled, colored action whose onClick lambda callers invoke.
 */
package com.welbebex.launcher.data.omni

import androidx.compose.ui.graphics.Color

data class OmniAction(
    val label: String,
    val color: Color,
    val onClick: () -> Unit
)
