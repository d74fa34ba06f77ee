/*
 * Immutable descriptor for one engineering-screen section: its lookup key, display texts, icon and
 * accent color.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class EngineeringSection(
    val key: String,
    val label: String,
    val subtitle: String,
    val icon: ImageVector,
    val accentColor: Color
)
