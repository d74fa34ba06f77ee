package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ThemeItemContent(
  private val items: List<Any>,
  private val selectedTheme: String,
  private val hourlyTheme: Boolean,
  private val onThemeChange: Function1<String, Unit>,
) {
  @Composable
  operator fun LazyItemScope.invoke(index: Int) {
    // The cast throws if items holds anything other than ThemeOption.
    val theme = items[index] as ThemeOption
    // A theme only shows as selected while the hourly theme is off.
    val selected = selectedTheme == theme.key && !hourlyTheme
    // The click reports the key of this card, never the index.
    ThemeCard(theme, selected, { onThemeChange(theme.key) })
  }
}
