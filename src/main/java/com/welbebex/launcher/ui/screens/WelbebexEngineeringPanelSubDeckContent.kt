/*
 * Shows one engineering settings tab inside a scrolling column, chosen by a section string.
 * EngineeringSectionContent packs its arguments into a WelbebexEngineeringPanelSubDeckContent and
 * calls invoke on it with its own ColumnScope. invoke matches the section to a tab and hands it
 * the values and callbacks unchanged, with three exceptions: the preview-mode callback is wrapped
 * in a lambda, the Hardware tab's payment action raises a local picker flag, and the Hardware and
 * Vehicle tabs get an action that writes "TERMINAL" into the shared selectedSection state.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.data.UserPreferences

// Scrollable content of the sub-deck frame, showing the tab for the selected section.
@Suppress("ComposableNaming", "FunctionNaming")
internal class WelbebexEngineeringPanelSubDeckContent(
    private val section: String,
    private val prefs: UserPreferences,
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
    private val onLoadPreset: (List<com.welbebex.launcher.data.CardConfig>) -> Unit,
    private val currentLayout: List<com.welbebex.launcher.data.CardConfig>,
    private val onPreviewModeChange: (Boolean) -> Unit,
    private val selectedSection: MutableState<String>
) {
    /**
     * A new instance is built on every call of EngineeringSectionContent, so the picker flag below
     * survives recomposition only because remember ties it to this call site in the composition,
     * not to the object.
     */
    @Composable
    fun invoke(columnScope: ColumnScope) {
        // The Hardware tab's payment button opens the app picker; the picked app is stored as the
        // payment app.
        var showPaymentPicker by remember { mutableStateOf(false) }
        // The dialog is composed whenever the flag is true and is dropped once it turns false, so
        // dismissing or picking both close it.
        if (showPaymentPicker) {
            // The trailing lambda gets the chosen app, and its packageName goes to prefs.
            AppPickerDialog(onDismiss = { showPaymentPicker = false }) {
                prefs.updatePaymentApp(it.packageName)
                // Clearing the flag after the write closes the picker after a single choice;
                // without it the dialog would stay open.
                showPaymentPicker = false
            }
        }
        // verticalScroll comes before padding, so the 16dp vertical padding sits inside the
        // scrolled content and scrolls away with it rather than staying fixed at the edges.
        Column(
        modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // The when has no else branch, so an unmatched section string shows no tab and leaves
            // only the spacer. INTERFACE and VISUALS show the same tab with the same arguments.
            // The final lambda of HARDWARE and VEHICLE sets selectedSection to TERMINAL, the key
            // of the About tab.
            when (section) {
                "INTERFACE" -> com.welbebex.launcher.ui.screens.engineering.TabAppearance(
                    prefs, selectedTheme, onThemeChange, hourlyTheme, onToggleHourlyTheme, onWallpaperClick
                ) { onPreviewModeChange(it) }
                "VISUALS" -> com.welbebex.launcher.ui.screens.engineering.TabAppearance(
                    prefs, selectedTheme, onThemeChange, hourlyTheme, onToggleHourlyTheme, onWallpaperClick
                ) { onPreviewModeChange(it) }
                "TERMINAL" -> com.welbebex.launcher.ui.screens.engineering.TabAbout()
                "SIDEBAR" -> com.welbebex.launcher.ui.screens.engineering.TabSidebar(
                    prefs, sidebarPosition, onToggleSidebarPosition, sidebarWidgets, onToggleSidebarWidget
                )
                "APPS" -> com.welbebex.launcher.ui.screens.engineering.TabAppDrawer(prefs)
                "DATA" -> com.welbebex.launcher.ui.screens.engineering.TabData(prefs, onLoadPreset, currentLayout)
                "HARDWARE" -> com.welbebex.launcher.ui.screens.engineering.TabHardware(
                    prefs, wifiEnabled, onWifiToggle, bluetoothEnabled, onBluetoothToggle,
                    flashlightEnabled, onFlashlightToggle, onSystemSettingsClick, paymentAppPackage,
                    { showPaymentPicker = true }, onEditLayoutClick, onResetLayout, onLoadPreset, currentLayout
                ) { selectedSection.value = "TERMINAL" }
                "VEHICLE" -> com.welbebex.launcher.ui.screens.engineering.TabDrive(prefs) { selectedSection.value = "TERMINAL" }
            }
        // Below a tab this leaves 24dp from the column spacing plus 32dp, so 56dp, then the 16dp
        // padding. If no tab matched, the spacer is the only child and gets no spacing gap.
        Spacer(Modifier.height(32.dp))
    }
    }
}

/**
 * The body of a sub-deck frame: the tab of the given section. isPreviewMode and onBack are not
 * read here: the tabs only set preview mode, and the frame's own back button returns to the deck.
 */
@Composable
internal fun ColumnScope.EngineeringSectionContent(
    section: String,
    prefs: UserPreferences,
    selectedTheme: String,
    onThemeChange: (String) -> Unit,
    hourlyTheme: Boolean,
    onToggleHourlyTheme: (Boolean) -> Unit,
    onWallpaperClick: () -> Unit,
    sidebarPosition: String,
    onToggleSidebarPosition: () -> Unit,
    sidebarWidgets: Set<String>,
    onToggleSidebarWidget: (String, Boolean) -> Unit,
    wifiEnabled: Boolean,
    onWifiToggle: () -> Unit,
    bluetoothEnabled: Boolean,
    onBluetoothToggle: () -> Unit,
    flashlightEnabled: Boolean,
    onFlashlightToggle: () -> Unit,
    onSystemSettingsClick: () -> Unit,
    paymentAppPackage: String,
    onEditLayoutClick: () -> Unit,
    onResetLayout: () -> Unit,
    onLoadPreset: (List<com.welbebex.launcher.data.CardConfig>) -> Unit,
    currentLayout: List<com.welbebex.launcher.data.CardConfig>,
    isPreviewMode: Boolean,
    onPreviewModeChange: (Boolean) -> Unit,
    selectedSection: MutableState<String>,
    onBack: () -> Unit
) {
    // Arguments are positional and must follow the constructor order exactly; several neighbours
    // share a type (Boolean, () -> Unit), so a swap would still compile. isPreviewMode and onBack
    // are not passed on, and this receiver is given as the column scope.
    WelbebexEngineeringPanelSubDeckContent(
        section, prefs, selectedTheme, onThemeChange, hourlyTheme, onToggleHourlyTheme, onWallpaperClick,
        sidebarPosition, onToggleSidebarPosition, sidebarWidgets, onToggleSidebarWidget, wifiEnabled, onWifiToggle,
        bluetoothEnabled, onBluetoothToggle, flashlightEnabled, onFlashlightToggle, onSystemSettingsClick,
        paymentAppPackage, onEditLayoutClick, onResetLayout, onLoadPreset, currentLayout, onPreviewModeChange,
        selectedSection
    ).invoke(this)
}
