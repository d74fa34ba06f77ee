package com.welbebex.launcher.ui.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelbebexThemeTest {
    @get:Rule val compose = createComposeRule()

    /**
     * Filled while composing, one scheme per Capture name, and read only after waitForIdle.
     */
    private val schemes = mutableMapOf<String, WelbebexColorScheme>()

    @Composable
    private fun Capture(name: String, type: WelbebexThemeType, hourly: Boolean = false, battery: Int = 100,
                        weather: Int = 800, custom: Triple<String, String, String>? = null, dark: Boolean = true) {
        WelbebexTheme(themeType = type, hourlyTheme = hourly, batteryLevel = battery, weatherConditionId = weather,
            customColors = custom, darkMode = dark) { schemes[name] = WelbebexTheme.colors }
    }

    @Test fun palettePickedByTypeCustomBatteryWeatherHourAndLight() {
        // The expected hourly palette comes from the clock when the test runs, using the same hour
        // bands the theme is expected to use.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val hourly = when (hour) { in 6..10 -> WelbebexThemeType.ORANGE; in 11..14 -> WelbebexThemeType.BLUE
            in 15..18 -> WelbebexThemeType.GREEN; in 19..21 -> WelbebexThemeType.NAVY; else -> WelbebexThemeType.RED }
        compose.setContent {
            Column {
                // Each type under its own name, with CUSTOM given no colours and WEATHER_AUTO
                // given the default condition 800.
                WelbebexThemeType.entries.forEach { Capture(it.name, it) }
                Capture("custom", WelbebexThemeType.CUSTOM, custom = Triple("#112233", "#445566", "#778899"))
                Capture("badCustom", WelbebexThemeType.CUSTOM, custom = Triple("#112233", "nope", "#778899"))
                Capture("battery90", WelbebexThemeType.BATTERY, battery = 90)
                Capture("battery10", WelbebexThemeType.BATTERY, battery = 10)
                Capture("rain", WelbebexThemeType.WEATHER_AUTO, weather = 501)
                Capture("storm", WelbebexThemeType.WEATHER_AUTO, weather = 211)
                Capture("hourly", WelbebexThemeType.PURPLE, hourly = true)
                Capture("light", WelbebexThemeType.BLUE, dark = false)
            }
        }
        compose.waitForIdle()
        assertNotEquals(schemes["BLUE"], schemes["ORANGE"])
        assertEquals(schemes["ORANGE"], schemes["CLASSIC"])
        assertEquals(Color(0xFF112233), schemes["custom"]!!.primary)
        assertEquals(Color(0xFF445566), schemes["custom"]!!.primaryDark)
        // One unreadable hex value sends the whole custom scheme back to ORANGE, not to a partial
        // mix.
        assertEquals(schemes["ORANGE"], schemes["badCustom"])
        assertEquals(schemes["GREEN"], schemes["battery90"])
        assertEquals(schemes["RED"], schemes["battery10"])
        // Weather ids 501 (rain) and 211 (thunderstorm) give BLUE and PURPLE.
        assertEquals(schemes["BLUE"], schemes["rain"])
        assertEquals(schemes["PURPLE"], schemes["storm"])
        // With hourly on, the hour picks the palette and the PURPLE type is ignored.
        assertEquals(schemes[hourly.name], schemes["hourly"])
        val light = schemes["light"]!!
        assertFalse(light.isDark)
        assertTrue(schemes["BLUE"]!!.isDark)
        // Light mode keeps the palette's primary and swaps only the background.
        assertEquals(schemes["BLUE"]!!.primary, light.primary)
        assertEquals(WelbebexColors.lightBg, light.background)
    }
}
