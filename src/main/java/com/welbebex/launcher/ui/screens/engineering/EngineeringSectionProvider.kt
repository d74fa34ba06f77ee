/*
 * Resolves a section key string into an EngineeringSection that supplies its label, subtitle, icon
 * and accent color. Keys must match exactly, and a key with no match still yields a section
 * instead of failing.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.runtime.Composable
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTheme

object EngineeringSectionProvider {
    @Composable
    fun getSectionData(key: String): EngineeringSection {
        // Only the INTERFACE branch uses this theme color; every other branch takes a fixed
        // WelbebexColors value.
        val theme = WelbebexTheme.colors
        // VISUALS is an alias that comes back with key INTERFACE, so getSectionData("VISUALS").key
        // is "INTERFACE". Any other unmatched key, such as "FOO", is used as both key and label,
        // with a generic subtitle, the settings icon and gray.
        return when (key) {
            "APPS" -> EngineeringSection("APPS", WelbebexStrings.tabAppDrawer, WelbebexStrings.secApps, WelbebexIcons.apps, WelbebexColors.green)
            "HARDWARE" -> EngineeringSection("HARDWARE", WelbebexStrings.tabHardware, WelbebexStrings.secSystem, WelbebexIcons.settings, WelbebexColors.blue)
            "INTERFACE", "VISUALS" -> EngineeringSection("INTERFACE", WelbebexStrings.tabInterface, WelbebexStrings.secInterface, WelbebexIcons.palette, theme.primary)
            "SIDEBAR" -> EngineeringSection("SIDEBAR", WelbebexStrings.tabSidebar, "Navigation and gesture controls", WelbebexIcons.sidebar, WelbebexColors.orange)
            "VEHICLE" -> EngineeringSection("VEHICLE", WelbebexStrings.tabVehicle, WelbebexStrings.secVehicle, WelbebexIcons.car, WelbebexColors.tangerine)
            "TERMINAL" -> EngineeringSection("TERMINAL", WelbebexStrings.tabTerminal, WelbebexStrings.secTerminal, WelbebexIcons.calculator, WelbebexColors.gray)
            "DATA" -> EngineeringSection("DATA", "DATA SYSTEMS", "Backup, presets and system data", WelbebexIcons.grid, WelbebexColors.lavender)
            else -> EngineeringSection(key, key, "System Section", WelbebexIcons.settings, WelbebexColors.gray)
        }
    }
}
