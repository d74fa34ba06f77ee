package com.welbebex.launcher.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Every field has a default, so WelbebexColorScheme() gives the dark scheme and a variant need only
 * override what differs via named arguments or copy(). Being a data class, two schemes with equal
 * values compare equal, so swapping in an identical scheme changes nothing.
 */
data class WelbebexColorScheme(
    val background: Color = WelbebexColors.black,
    val surface: Color = WelbebexColors.darkGray,
    val primary: Color = WelbebexColors.orange,
    val primaryDark: Color = WelbebexColors.tangerine,
    val primaryLight: Color = WelbebexColors.tan,
    val secondary: Color = WelbebexColors.blue,
    val secondaryLight: Color = WelbebexColors.vibrantBlueLight,
    val tertiary: Color = WelbebexColors.gold,
    val tertiaryLight: Color = WelbebexColors.paleCanary,
    val quaternary: Color = WelbebexColors.green,
    val accent: Color = WelbebexColors.orange,
    val accentDeep: Color = WelbebexColors.rust,
    val accentPink: Color = WelbebexColors.vibrantRose,
    val speedAccent: Color = WelbebexColors.vibrantCyan,
    val error: Color = WelbebexColors.red,
    val warning: Color = WelbebexColors.burgundy,
    val info: Color = WelbebexColors.lavender,
    val success: Color = WelbebexColors.tangerine,
    val elbowTop: Color = WelbebexColors.orange,
    val elbowBottom: Color = WelbebexColors.violet,
    val onPrimary: Color = WelbebexColors.black,
    val onSecondary: Color = WelbebexColors.black,
    val onTertiary: Color = WelbebexColors.black,
    val onBackground: Color = WelbebexColors.cream,
    val onSurface: Color = WelbebexColors.cream,
    val onSurfaceVariant: Color = WelbebexColors.black,
    val disabled: Color = WelbebexColors.gray,
    val separator: Color = WelbebexColors.darkGray,
    val isGlass: Boolean = false,
    val isDark: Boolean = true,
    val surfaceLow: Color = WelbebexColors.surfaceLow,
    val surfaceHigh: Color = WelbebexColors.surfaceHigh,
    val surfaceBright: Color = WelbebexColors.surfaceBright,
    val surfaceContainerLow: Color = WelbebexColors.surfaceLow,
    val surfaceContainerHigh: Color = WelbebexColors.surfaceHigh,
    val surfaceVariant: Color = WelbebexColors.surfaceHigh
)
