/*
 * Returns the theme's green colour from a composable, read during composition like its gold
 * counterpart.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.ui.theme.WelbebexColors

@Composable
private fun TutorialOverlayGreenAccent(): Color = WelbebexColors.green
