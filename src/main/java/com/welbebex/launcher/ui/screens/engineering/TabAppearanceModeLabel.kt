/*
 * Composable callable object that shows the given appearance mode name as small white label text
 * when invoked inside a composition.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.ui.theme.WelbebexTypography

internal class TabAppearanceModeLabel(
    private val mode: String,
) {
  @Composable
  operator fun invoke() {
    Text(mode, color = Color.White, style=WelbebexTypography.labelSmall)
  }
}
