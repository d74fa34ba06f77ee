/*
 * Renders the settings panel as either a top-level deck of section tiles or one section's detail
 * page, picked by the key passed to invoke. The class keeps every setting value and callback its
 * caller supplies and passes them on unchanged to the section content. Its only mutable state is
 * three MutableState holders it shares with the caller. Moving between pages means writing a key
 * into selectedSection: a tile tap stores a section key and every back action stores "MAIN_DECK".
 * invoke itself never reads selectedSection; the page comes only from targetSection. The reorder
 * and preview flags are flipped here directly through their shared holders.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.screens.engineering.EngineeringSectionProvider
import com.welbebex.launcher.ui.screens.engineering.MasterDeckGrid
import com.welbebex.launcher.ui.screens.engineering.SubDeckFrame
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography

/**
 * Plain values such as wifiEnabled or currentLayout are fixed when the instance is built, so
 * showing a changed value needs a new instance. The three MutableState fields are read during
 * composition instead, so writes to them from either side cause recomposition and are seen by
 * both.
 */
internal class WelbebexEngineeringPanelContent(
    private val prefs: UserPreferences,
    private val onShowTutorial: () -> Unit,
    private val themeColor: Color,
    private val onDismiss: () -> Unit,
    private val isReorderMode: MutableState<Boolean>,
    private val selectedSection: MutableState<String>,
    private val selectedTheme: String,
    private val onThemeChange: (String) -> Unit,
    private val hourlyTheme: Boolean,
    private val onToggleHourlyTheme: (Boolean) -> Unit,
    private val onWallpaperClick: () -> Unit,
    private val sidebarPosition: String,
    private val onToggleSidebarPosition: () -> Unit,
    private val sidebarWidgets: Set<String>,
    private val onToggleSidebarWidget: (String, Boolean) -> Unit,
    private val wifiEnabled: Boolean,
    private val onWifiToggle: () -> Unit,
    private val bluetoothEnabled: Boolean,
    private val onBluetoothToggle: () -> Unit,
    private val flashlightEnabled: Boolean,
    private val onFlashlightToggle: () -> Unit,
    private val onSystemSettingsClick: () -> Unit,
    private val paymentAppPackage: String,
    private val onEditLayoutClick: () -> Unit,
    private val onResetLayout: () -> Unit,
    private val onLoadPreset: (List<CardConfig>) -> Unit,
    private val currentLayout: List<CardConfig>,
    private val isPreviewMode: MutableState<Boolean>
) {

    /**
     * Being an operator invoke, an instance can be called like a composable function, for example
     * content(scope, key) inside an animated content block.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, targetSection: String) {
        // "MAIN_DECK" is the one key for the top-level page. Any other string is treated as a
        // section key and sent to EngineeringSectionProvider and EngineeringSectionContent.
        if (targetSection == "MAIN_DECK") {
            Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
                // Header: title block followed by the help, reorder and close buttons
                Row(
                    modifier = Modifier.fillMaxWidth().height(80.dp).padding(horizontal = 24.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the title column all width the buttons don't use, which
                    // pushes the help, reorder and close buttons to the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("SETTINGS", color = themeColor, style = WelbebexTypography.displayMedium, fontWeight = FontWeight.Black)
                        Text("WELBEBEX CONFIGURATION V4.1", color = WelbebexColors.gray, fontSize = 10.sp, style = WelbebexTypography.labelSmall)
                    }
                    Box(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(WelbebexColors.blue.copy(alpha = 0.18f))
                            .clickable { onShowTutorial() }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text("?", color = WelbebexColors.blue, fontSize = 16.sp, fontWeight = FontWeight.Black, style = WelbebexTypography.labelSmall)
                    }
                    // The background and label colour both read isReorderMode.value, so a tap that
                    // flips the flag recomposes this button and also changes the flag passed to
                    // MasterDeckGrid below.
                    Box(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (isReorderMode.value) themeColor.copy(alpha = 0.4f) else WelbebexColors.gray.copy(alpha = 0.2f))
                            .clickable { isReorderMode.value = !isReorderMode.value }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text("REORDER", color = if (isReorderMode.value) themeColor else WelbebexColors.gray, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(WelbebexColors.red.copy(alpha = 0.2f))
                            .clickable { onDismiss() }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(WelbebexStrings.close.uppercase(), color = WelbebexColors.red, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
                    }
                }

                // The grid gets the current reorder flag, a callback that stores the tapped
                // section key in selectedSection, and weight(1f) so it fills the height left below
                // the 80dp header.
                MasterDeckGrid(
                    prefs,
                    isReorderMode.value,
                    { section -> selectedSection.value = section },
                    Modifier.weight(1f)
                )
            }
        } else {
            // The provider's entry for this key supplies the frame's label, subtitle and accent
            // colour.
            val subData = EngineeringSectionProvider.getSectionData(targetSection)
            // The fourth argument is the frame's back action. It writes "MAIN_DECK", the same key
            // the onBack passed to the section content below writes, so both routes lead to the
            // same page.
            SubDeckFrame(
                subData.label,
                subData.subtitle,
                subData.accentColor,
                { selectedSection.value = "MAIN_DECK" }
            ) {
                // Preview mode goes in as a plain value plus a setter lambda, so the section
                // content can only change it through that callback. selectedSection goes in as the
                // holder itself, so the section content can read it or write any key.
                EngineeringSectionContent(
                    section = targetSection,
                    prefs = prefs,
                    selectedTheme = selectedTheme,
                    onThemeChange = onThemeChange,
                    hourlyTheme = hourlyTheme,
                    onToggleHourlyTheme = onToggleHourlyTheme,
                    onWallpaperClick = onWallpaperClick,
                    sidebarPosition = sidebarPosition,
                    onToggleSidebarPosition = onToggleSidebarPosition,
                    sidebarWidgets = sidebarWidgets,
                    onToggleSidebarWidget = onToggleSidebarWidget,
                    wifiEnabled = wifiEnabled,
                    onWifiToggle = onWifiToggle,
                    bluetoothEnabled = bluetoothEnabled,
                    onBluetoothToggle = onBluetoothToggle,
                    flashlightEnabled = flashlightEnabled,
                    onFlashlightToggle = onFlashlightToggle,
                    onSystemSettingsClick = onSystemSettingsClick,
                    paymentAppPackage = paymentAppPackage,
                    onEditLayoutClick = onEditLayoutClick,
                    onResetLayout = onResetLayout,
                    onLoadPreset = onLoadPreset,
                    currentLayout = currentLayout,
                    isPreviewMode = isPreviewMode.value,
                    onPreviewModeChange = { preview -> isPreviewMode.value = preview },
                    selectedSection = selectedSection,
                    onBack = { selectedSection.value = "MAIN_DECK" }
                )
            }
        }
    }
}
