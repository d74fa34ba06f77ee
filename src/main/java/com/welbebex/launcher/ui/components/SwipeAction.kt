/*
 * Bundles a label, optional icon and package name, a colour defaulting to blue, and a callback
 * into one immutable value.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.welbebex.launcher.ui.theme.WelbebexColors

data class SwipeAction(
    val label: String,
    val icon: ImageVector? = null,
    val packageName: String? = null,
    val color: Color = WelbebexColors.blue,
    val onTrigger: () -> Unit
)
