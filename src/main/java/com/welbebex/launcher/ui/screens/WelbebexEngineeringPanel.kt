/*
 * Shows a full-screen panel that fades in when first composed and crossfades between named
 * sections. Section, preview and reorder state are held here. They are passed, with the incoming
 * values and callbacks, to WelbebexEngineeringPanelContent, and the function it returns draws
 * whichever section is current. A back press from any section other than "MAIN_DECK" returns to
 * that deck instead of leaving the panel.
 */
package com.welbebex.launcher.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTheme

@Composable
fun WelbebexEngineeringPanel(
    onDismiss: () -> Unit,
    // Quick Systems
    wifiEnabled: Boolean,
    onWifiToggle: () -> Unit,
    bluetoothEnabled: Boolean,
    onBluetoothToggle: () -> Unit,
    flashlightEnabled: Boolean,
    onFlashlightToggle: () -> Unit,
    onSystemSettingsClick: () -> Unit,
    onWallpaperClick: () -> Unit,
    onEditLayoutClick: () -> Unit,
    // Sidebar
    sidebarPosition: String,
    onToggleSidebarPosition: () -> Unit,
    // Advanced UI
    cleanMode: Boolean,
    onToggleCleanMode: (Boolean) -> Unit,
    hourlyTheme: Boolean,
    onToggleHourlyTheme: (Boolean) -> Unit,
    selectedTheme: String,
    onThemeChange: (String) -> Unit,
    paymentAppPackage: String,
    onPaymentAppChange: (String) -> Unit,
    // Sidebar Widgets & Layout
    sidebarWidgets: Set<String>,
    onToggleSidebarWidget: (String, Boolean) -> Unit,
    onLoadPreset: (List<CardConfig>) -> Unit,
    onResetLayout: () -> Unit = {},
    // Sidebar gestures
    sidebarSwipeActions: Map<String, Map<String, String>>,
    onUpdateSwipeAction: (String, String, String) -> Unit,
    currentLayout: List<CardConfig>,
    initialSection: String = "MAIN_DECK",
    onShowTutorial: () -> Unit = {}
) {
    val context = LocalContext.current
    // Remembered, so getInstance runs only when the panel first enters composition, not on every
    // recomposition.
    val prefs = remember { UserPreferences.getInstance(context) }
    // initialSection is read only on the first composition. If the caller later passes a different
    // value, the shown section does not move.
    val selectedSection = remember { mutableStateOf(initialSection) }
    val isPreviewMode = remember { mutableStateOf(false) }
    val isReorderMode = remember { mutableStateOf(false) }
    val themeColor = WelbebexTheme.colors.primary
    // Starts false and is set true in the effect below. AnimatedVisibility therefore sees a
    // false-to-true change and plays the 500 ms fade-in. Starting at true would show the panel
    // without any animation.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        visible = true
    }

    // Back Handling
    BackHandler(selectedSection.value != "MAIN_DECK") {
        // The handler is enabled only away from the main deck, so one press from any section jumps
        // straight back to it. On the deck the handler is disabled and the press goes to whatever
        // handler sits outside this panel.
        selectedSection.value = "MAIN_DECK"
    }

    // Built on every recomposition, so the deck and the tabs always see the current arguments.
    val content = WelbebexEngineeringPanelContent(
        prefs, onShowTutorial, themeColor, onDismiss, isReorderMode, selectedSection,
        selectedTheme, onThemeChange, hourlyTheme, onToggleHourlyTheme, onWallpaperClick,
        sidebarPosition, onToggleSidebarPosition, sidebarWidgets, onToggleSidebarWidget,
        wifiEnabled, onWifiToggle, bluetoothEnabled, onBluetoothToggle, flashlightEnabled,
        onFlashlightToggle, onSystemSettingsClick, paymentAppPackage, onEditLayoutClick,
        onResetLayout, onLoadPreset, currentLayout, isPreviewMode
    )

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = tween(500)),
        exit = fadeOut(animationSpec = tween(500))
    ) {
        // The empty clickable absorbs taps that no child handles, so they do not fall through to
        // the screen behind the black background.
        Box(
            modifier = Modifier
                .fillMaxSize()
                // While a theme preview is held the whole panel goes see-through.
                .alpha(if (isPreviewMode.value) 0f else 1f)
                .background(WelbebexColors.black)
                .clickable(enabled = true) { } // Catch-all
        ) {
            // The section string is the animation key, so each change of selectedSection
            // crossfades the old section out and the new one in. The content function gets this
            // AnimatedContent scope plus the section being drawn. During a transition it may be
            // called for both the outgoing and the incoming section.
            AnimatedContent(
                targetState = selectedSection.value,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
                label = "engineering_content"
            ) { section ->
                content(this, section)
            }
        }
    }
}
