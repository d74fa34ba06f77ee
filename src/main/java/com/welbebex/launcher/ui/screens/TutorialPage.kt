package com.welbebex.launcher.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Accent is a composable lambda so theme colors resolve during composition, not when the page is
 * built.
 */
private data class TutorialPage(
    val icon: ImageVector,
    val accentColor: @Composable () -> Color,
    val title: String,
    val subtitle: String,
    val description: String,
    val steps: List<String>,
    val tips: List<String> = emptyList()
)
