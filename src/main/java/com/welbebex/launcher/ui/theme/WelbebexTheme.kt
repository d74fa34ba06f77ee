/*
 * Turns the theme settings into one WelbebexColorScheme and publishes it, with a typography, to
 * the composition tree. Inside a remember block, the composable picks a scheme from the inputs: an
 * hourly palette, a fixed preset, a battery or weather mapping, or one built from custom hex
 * colours. It then swaps in light surfaces when dark mode is off. The result goes out through
 * LocalWelbebexColors and is also mapped onto a Material3 ColorScheme, so content can use either
 * API. Descendants read it back through the WelbebexTheme object. The prebuilt palettes are
 * immutable top-level values shared by every call.
 */
package com.welbebex.launcher.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * Read-side counterpart of the WelbebexTheme composable below: that function provides the scheme,
 * and this object hands it back to descendants.
 */
object WelbebexTheme {
    /**
     * This reads the scheme provided through LocalWelbebexColors at the current composition point, so
     * it can only be called from a composable. It returns whatever scheme the nearest provider
     * supplies.
     */
    val colors: WelbebexColorScheme
        @Composable
        get() = LocalWelbebexColors.current
}

/**
 * Static local, as for typography: a new scheme recomposes the whole subtree under the provider.
 * With no provider, readers get the default (dark) WelbebexColorScheme().
 */
val LocalWelbebexColors = staticCompositionLocalOf { WelbebexColorScheme() }

// ─── Pre-built WELBEBEX Color Palettes ───

private val PaletteBlue = WelbebexColorScheme(
    primary = WelbebexColors.vibrantBlue,
    primaryDark = WelbebexColors.vibrantBlueDark,
    primaryLight = WelbebexColors.vibrantBlueLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlueLight,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantBlue,
    accentDeep = WelbebexColors.vibrantBlueDeep
)

/**
 * Every field not passed here, such as onPrimary, background, surface and isDark, takes the
 * WelbebexColorScheme constructor default. This applies to all the palettes below as well.
 */
private val PaletteOrange = WelbebexColorScheme(
    primary = WelbebexColors.vibrantOrange,
    primaryDark = WelbebexColors.vibrantOrangeDark,
    primaryLight = WelbebexColors.vibrantOrangeLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlue,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantOrange,
    accentDeep = WelbebexColors.vibrantOrangeDeep
)

/**
 * Secondary is vibrantRedDark here because the usual vibrantRed secondary would equal this
 * palette's primary.
 */
private val PaletteRed = WelbebexColorScheme(
    primary = WelbebexColors.vibrantRed,
    primaryDark = WelbebexColors.vibrantRedDark,
    primaryLight = WelbebexColors.vibrantRedLight,
    secondary = WelbebexColors.vibrantRedDark,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlue,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantRed,
    accentDeep = WelbebexColors.vibrantRedDeep
)

/**
 * Quaternary is vibrantGreenDark for the same reason: the usual vibrantGreen quaternary is already
 * this palette's primary.
 */
private val PaletteGreen = WelbebexColorScheme(
    primary = WelbebexColors.vibrantGreen,
    primaryDark = WelbebexColors.vibrantGreenDark,
    primaryLight = WelbebexColors.vibrantGreenLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlue,
    quaternary = WelbebexColors.vibrantGreenDark,
    accent = WelbebexColors.vibrantGreen,
    accentDeep = WelbebexColors.vibrantGreenDeep
)

/**
 * The yellow base is light, so the on-colours are switched to black. Tertiary becomes orange so
 * that it differs from the yellow primary.
 */
private val PaletteYellow = WelbebexColorScheme(
    primary = WelbebexColors.vibrantYellow,
    primaryDark = WelbebexColors.vibrantYellowDark,
    primaryLight = WelbebexColors.vibrantYellowLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantOrange,
    tertiaryLight = WelbebexColors.vibrantBlue,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantYellow,
    accentDeep = WelbebexColors.vibrantYellowDeep,
    onPrimary = WelbebexColors.black,
    onSecondary = WelbebexColors.black,
    onTertiary = WelbebexColors.black
)

private val PaletteNavy = WelbebexColorScheme(
    primary = WelbebexColors.vibrantNavy,
    primaryDark = WelbebexColors.vibrantNavyDark,
    primaryLight = WelbebexColors.vibrantNavyLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlueLight,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantNavy,
    accentDeep = WelbebexColors.vibrantNavyDeep
)

private val PalettePurple = WelbebexColorScheme(
    primary = WelbebexColors.vibrantPurple,
    primaryDark = WelbebexColors.vibrantPurpleDark,
    primaryLight = WelbebexColors.vibrantPurpleLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlueLight,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantPurple,
    accentDeep = WelbebexColors.vibrantPurpleDeep
)

private val PaletteTeal = WelbebexColorScheme(
    primary = WelbebexColors.vibrantTeal,
    primaryDark = WelbebexColors.vibrantTealDark,
    primaryLight = WelbebexColors.vibrantTealLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlueLight,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantTeal,
    accentDeep = WelbebexColors.vibrantTealDeep
)

private val PaletteMagenta = WelbebexColorScheme(
    primary = WelbebexColors.vibrantMagenta,
    primaryDark = WelbebexColors.vibrantMagentaDark,
    primaryLight = WelbebexColors.vibrantMagentaLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlueLight,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantMagenta,
    accentDeep = WelbebexColors.vibrantMagentaDeep
)

private val PaletteRose = WelbebexColorScheme(
    primary = WelbebexColors.vibrantRose,
    primaryDark = WelbebexColors.vibrantRoseDark,
    primaryLight = WelbebexColors.vibrantRoseLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlueLight,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantRose,
    accentDeep = WelbebexColors.vibrantRoseDeep
)

/**
 * Cyan is light enough that the on-colours are set to black, as in the yellow and amber palettes.
 */
private val PaletteCyan = WelbebexColorScheme(
    primary = WelbebexColors.vibrantCyan,
    primaryDark = WelbebexColors.vibrantCyanDark,
    primaryLight = WelbebexColors.vibrantCyanLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantYellow,
    tertiaryLight = WelbebexColors.vibrantBlueLight,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantCyan,
    accentDeep = WelbebexColors.vibrantCyanDeep,
    onPrimary = WelbebexColors.black,
    onSecondary = WelbebexColors.black,
    onTertiary = WelbebexColors.black
)

/**
 * Tertiary is orange rather than yellow, keeping it distinct from the amber primary. Black
 * on-colours suit the light base.
 */
private val PaletteAmber = WelbebexColorScheme(
    primary = WelbebexColors.vibrantAmber,
    primaryDark = WelbebexColors.vibrantAmberDark,
    primaryLight = WelbebexColors.vibrantAmberLight,
    secondary = WelbebexColors.vibrantRed,
    tertiary = WelbebexColors.vibrantOrange,
    tertiaryLight = WelbebexColors.vibrantBlue,
    quaternary = WelbebexColors.vibrantGreen,
    accent = WelbebexColors.vibrantAmber,
    accentDeep = WelbebexColors.vibrantAmberDeep,
    onPrimary = WelbebexColors.black,
    onSecondary = WelbebexColors.black,
    onTertiary = WelbebexColors.black
)

/**
 * The only palette that sets isGlass to true. All its shades are literals, not entries from
 * WelbebexColors, and it sets its own near-black background and surface.
 */
private val PaletteGlass = WelbebexColorScheme(
    primary = Color(0xFF6B7FD7),
    primaryDark = Color(0xFF4A9EBF),
    primaryLight = Color(0xFF9B6BD7),
    secondary = Color(0xFFE57373),
    tertiary = Color(0xFFFFD54F),
    tertiaryLight = Color(0xFF64B5F6),
    quaternary = Color(0xFF81C784),
    accent = Color(0xFF5B6FC7),
    accentDeep = Color(0xFF3A2F6E),
    onPrimary = WelbebexColors.white,
    onSecondary = WelbebexColors.white,
    onTertiary = WelbebexColors.white,
    background = WelbebexColors.black,
    surface = Color(0xFF0A0A1A),
    isGlass = true
)

/**
 * The blue primaryLight and accentDeep pair a second hue with the orange primary. Background and
 * surface come from the portal constants, but lightVariant overrides both when dark mode is off.
 */
private val PalettePortal = WelbebexColorScheme(
    primary = WelbebexColors.portalOrange,
    primaryDark = WelbebexColors.portalOrangeDark,
    primaryLight = WelbebexColors.portalBlue,
    secondary = Color(0xFFFF4444),
    tertiary = Color(0xFFFFBB00),
    tertiaryLight = WelbebexColors.portalBlueBright,
    quaternary = Color(0xFF44BB44),
    accent = WelbebexColors.portalOrange,
    accentDeep = WelbebexColors.portalBlue,
    onPrimary = WelbebexColors.black,
    onSecondary = WelbebexColors.black,
    onTertiary = WelbebexColors.black,
    background = WelbebexColors.portalBg,
    surface = WelbebexColors.portalSurface
)

/**
 * Main entry point for the WELBEBEX theme system.
 *
 * Supports:
 * - Pre-built color palettes (BLUE, ORANGE, RED, GREEN, YELLOW, NAVY, PURPLE,
 *   TEAL, MAGENTA, ROSE, CYAN, AMBER, PORTAL, GLASS) plus CUSTOM colors
 * - Battery-driven (BATTERY) and weather-driven (WEATHER_AUTO) palette selection
 * - Hourly automatic theme switching (6am Orange, 11am Blue, 3pm Green,
 *   7pm Navy, 10pm Red)
 * - Auto-derived typography with 3 styles (CLASSIC, MODERN, SYSTEM)
 *
 * @param themeType The selected theme type
 * @param hourlyTheme If true, auto-switches colors based on time of day
 * @param batteryLevel Current battery level, used by the BATTERY theme type
 * @param weatherConditionId Current weather condition ID, used by the WEATHER_AUTO theme type
 * @param customColors Optional custom color set (primary, secondary, accent) as hex strings
 * @param typographyStyle Typography style: "CLASSIC", "MODERN", or "SYSTEM"
 * @param darkMode Whether to use dark mode
 */
@Composable
fun WelbebexTheme(
    themeType: WelbebexThemeType = WelbebexThemeType.ORANGE,
    hourlyTheme: Boolean = false,
    batteryLevel: Int = 100,
    weatherConditionId: Int = 800,
    customColors: Triple<String, String, String>? = null,
    typographyStyle: String = "MODERN",
    darkMode: Boolean = true,
    content: @Composable () -> Unit
) {
    // Read from the device clock in its default time zone each time this function recomposes.
    // Because it is a remember key, the palette is recomputed only when a recomposition happens in
    // a new hour.
    val currentHour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)

    // customColors is a Triple, so it is compared by content: a fresh Triple holding the same
    // strings does not trigger a recompute. typographyStyle is not a key because the typography is
    // built outside this block.
    val welbebexColorScheme = remember(
        themeType, hourlyTheme, currentHour, batteryLevel, weatherConditionId,
        customColors, darkMode
    ) {
        // When hourlyTheme is true it overrides themeType completely, including the CUSTOM,
        // BATTERY and WEATHER_AUTO modes.
        val baseScheme: WelbebexColorScheme = if (hourlyTheme) {
            // Hour boundaries are inclusive: 10 gives Orange, 14 gives Blue and 15 gives Green.
            // Every hour from 22 through 5, for example 0 or 5, falls to Red.
            when (currentHour) {
                in 6..10  -> PaletteOrange // Morning
                in 11..14 -> PaletteBlue   // Midday
                in 15..18 -> PaletteGreen  // Afternoon
                in 19..21 -> PaletteNavy   // Twilight
                else       -> PaletteRed   // Night
            }
        } else {
            // This when is used as an expression over the enum, so adding a WelbebexThemeType
            // constant won't compile until it gets a branch here.
            when (themeType) {
                WelbebexThemeType.BLUE       -> PaletteBlue
                // The CLASSIC and MODERN theme types only alias colour palettes. Serif or
                // sans-serif text is chosen separately by the typographyStyle string.
                WelbebexThemeType.ORANGE,
                WelbebexThemeType.CLASSIC    -> PaletteOrange
                WelbebexThemeType.RED        -> PaletteRed
                WelbebexThemeType.GREEN      -> PaletteGreen
                WelbebexThemeType.YELLOW     -> PaletteYellow
                WelbebexThemeType.NAVY,
                WelbebexThemeType.MODERN     -> PaletteNavy
                WelbebexThemeType.PURPLE     -> PalettePurple
                WelbebexThemeType.TEAL       -> PaletteTeal
                WelbebexThemeType.MAGENTA    -> PaletteMagenta
                WelbebexThemeType.ROSE       -> PaletteRose
                WelbebexThemeType.CYAN       -> PaletteCyan
                WelbebexThemeType.AMBER      -> PaletteAmber
                WelbebexThemeType.PORTAL     -> PalettePortal
                WelbebexThemeType.GLASS      -> PaletteGlass
                // Only three colours are supplied. The second one goes into primaryDark, not
                // secondary, and the third fills both primaryLight and accentDeep. Fields not
                // named here, such as secondary, tertiary and background, keep the
                // WelbebexColorScheme constructor defaults.
                WelbebexThemeType.CUSTOM     -> {
                    if (customColors != null) {
                        try {
                            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                            // IllegalArgumentException on anything else. A single bad string drops
                            // all three colours into the catch.
                            val primary = Color(android.graphics.Color.parseColor(customColors.first))
                            val secondary = Color(android.graphics.Color.parseColor(customColors.second))
                            val accent = Color(android.graphics.Color.parseColor(customColors.third))
                            WelbebexColorScheme(
                                primary = primary,
                                primaryDark = secondary,
                                primaryLight = accent,
                                accent = primary,
                                accentDeep = accent,
                                onPrimary = if (isColorDark(primary)) WelbebexColors.white else WelbebexColors.black,
                                onSecondary = if (isColorDark(secondary)) WelbebexColors.white else WelbebexColors.black,
                                onTertiary = if (isColorDark(accent)) WelbebexColors.white else WelbebexColors.black
                            )
                        } catch (e: Exception) {
                            // Any parse failure yields the whole orange palette, not a partly
                            // custom one.
                            PaletteOrange // Fallback
                        }
                    } else PaletteOrange
                }
                // Levels are checked from the top, so the lower bounds are exclusive. 81 to 100
                // gives Green, 51 to 80 Teal, 31 to 50 Yellow, 16 to 30 Orange, and 15 or below,
                // including negatives, gives Red. For example, exactly 80 gives Teal.
                WelbebexThemeType.BATTERY    -> {
                    when {
                        batteryLevel > 80 -> PaletteGreen
                        batteryLevel > 50 -> PaletteTeal
                        batteryLevel > 30 -> PaletteYellow
                        batteryLevel > 15 -> PaletteOrange
                        else              -> PaletteRed
                    }
                }
                WelbebexThemeType.WEATHER_AUTO -> {
                    // Ids 400 to 499 and anything above 800 have no branch and get Navy. Only
                    // exactly 800 gives Orange, which is also the parameter default.
                    when (weatherConditionId) {
                        in 200..299 -> PalettePurple // Thunderstorm
                        in 300..399 -> PaletteTeal   // Drizzle
                        in 500..599 -> PaletteBlue   // Rain
                        in 600..699 -> PaletteNavy   // Snow
                        in 700..799 -> PaletteNavy   // Atmosphere
                        800          -> PaletteOrange // Clear
                        else         -> PaletteNavy
                    }
                }
            }
        }

        // Light mode is applied after every selection path, hourly and custom included. It
        // replaces only surface and background roles, so primary, accent and on-colours keep their
        // palette values.
        if (darkMode) baseScheme else lightVariant(baseScheme)
    }

    // Matching is exact and case-sensitive: "MODERN", lowercase names and any unknown string all
    // give SansSerif. This is not remembered, so the typography is rebuilt on each recomposition
    // of this function.
    val welbebexTypography = when (typographyStyle) {
        "CLASSIC" -> createWelbebexTypography(FontFamily.Serif)
        "SYSTEM"  -> createWelbebexTypography(FontFamily.Default)
        else       -> createWelbebexTypography(FontFamily.SansSerif)
    }

    CompositionLocalProvider(
        LocalWelbebexColors     provides welbebexColorScheme,
        LocalWelbebexTypography provides welbebexTypography
    ) {
        // isDark picks the Material builder. lightVariant sets isDark to false, so in this
        // function dark mode off always reaches the light branch. Material roles not passed here,
        // such as containers and outline, take each builder's baseline values.
        val materialColors: ColorScheme = if (welbebexColorScheme.isDark) {
            darkColorScheme(
                primary   = welbebexColorScheme.primary,
                onPrimary = welbebexColorScheme.onPrimary,
                secondary = welbebexColorScheme.secondary,
                onSecondary = welbebexColorScheme.onSecondary,
                tertiary  = welbebexColorScheme.tertiary,
                onTertiary = welbebexColorScheme.onTertiary,
                surface   = welbebexColorScheme.surface,
                onSurface = welbebexColorScheme.onSurface,
                background = welbebexColorScheme.background,
                onBackground = welbebexColorScheme.onBackground,
                error = welbebexColorScheme.error,
                onError = WelbebexColors.black
            )
        } else {
            // Same mapping as the dark branch; only onError differs, being white here.
            lightColorScheme(
                primary   = welbebexColorScheme.primary,
                onPrimary = welbebexColorScheme.onPrimary,
                secondary = welbebexColorScheme.secondary,
                onSecondary = welbebexColorScheme.onSecondary,
                tertiary  = welbebexColorScheme.tertiary,
                onTertiary = welbebexColorScheme.onTertiary,
                surface   = welbebexColorScheme.surface,
                onSurface = welbebexColorScheme.onSurface,
                background = welbebexColorScheme.background,
                onBackground = welbebexColorScheme.onBackground,
                error = welbebexColorScheme.error,
                onError = WelbebexColors.white
            )
        }

        // MaterialTheme sits inside the provider, so content can read both the WELBEBEX locals and
        // MaterialTheme colours built from the same scheme.
        MaterialTheme(
            colorScheme = materialColors,
            content     = content
        )
    }
}

/** Helper to determine contrast color for dynamic palettes */
private fun isColorDark(color: Color): Boolean {
    // A weighted sum of the red, green and blue channels (each 0 to 1), compared with 0.5. For
    // vibrantNavy, 0.299×0.388 + 0.587×0.400 + 0.114×0.945 ≈ 0.46 is dark, so the on-colour is
    // white. For vibrantYellow the sum is ≈ 0.82, so the on-colour is black.
    return 0.299 * color.red + 0.587 * color.green + 0.114 * color.blue < 0.5
}

/** Light variant of the current scheme */
private fun lightVariant(dark: WelbebexColorScheme): WelbebexColorScheme {
    // copy keeps every field not listed, including the primaries, accents, on-colours and isGlass.
    // The custom background and surface of the glass and portal palettes are replaced here too.
    return dark.copy(
        background          = WelbebexColors.lightBg,
        surface             = WelbebexColors.lightSurface,
        surfaceContainerLow = WelbebexColors.lightSurfaceLow,
        surfaceContainerHigh= WelbebexColors.lightSurfaceHigh,
        surfaceBright       = WelbebexColors.lightSurfBright,
        surfaceVariant      = WelbebexColors.lightSurfaceHigh,
        onBackground        = WelbebexColors.lightOnSurface,
        onSurface           = WelbebexColors.lightOnSurface,
        isDark              = false
    )
}
