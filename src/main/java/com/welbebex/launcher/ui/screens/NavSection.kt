/*
 * Bundles a string key and label with a Compose icon and accent color.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so only code in this file can create or use it.
 */
private data class NavSection(
    val key: String,
    val label: String,
    val icon: ImageVector,
    val accentColor: Color
)
