/*
 * Lists the selectable themes. WelbebexTheme maps each one to a palette; MODERN and CLASSIC reuse
 * the NAVY and ORANGE colours.
 */
package com.welbebex.launcher.ui.theme

/**
 * Theme presets available in WELBEBEX launcher
 */
enum class WelbebexThemeType {
    BLUE,
    ORANGE,
    RED,
    GREEN,
    YELLOW,
    NAVY,
    PURPLE,
    TEAL,
    MAGENTA,
    ROSE,
    CYAN,
    AMBER,
    BATTERY,
    WEATHER_AUTO,
    GLASS,
    PORTAL,
    CUSTOM,
    MODERN,
    CLASSIC
}
