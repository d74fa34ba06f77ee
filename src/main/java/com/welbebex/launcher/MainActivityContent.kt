package com.welbebex.launcher

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.ui.screens.AppListScreen
import com.welbebex.launcher.ui.screens.HomeScreen
import com.welbebex.launcher.ui.screens.OmniSearchScreen
import com.welbebex.launcher.ui.screens.TutorialOverlay
import com.welbebex.launcher.ui.screens.drive.DriveScreen
import com.welbebex.launcher.ui.theme.WelbebexTheme

/**
 * The root of the launcher's UI. Without a verified signature it shows only a notice. Otherwise it
 * shows the home screen, with the settings panel (drawn by HomeScreen from [showEngineeringPanel],
 * opened at [engineeringInitialSection]), the app list, the universal search, the drive screen and,
 * on first start, the tutorial above it.
 */
@Composable
fun MainActivityContent(
    isAuthorized: Boolean,
    showAppList: MutableState<Boolean>,
    showDriveMode: MutableState<Boolean>,
    isDriveMode: State<Boolean>,
    prefs: UserPreferences,
    context: Context,
    showEngineeringPanel: MutableState<Boolean>,
    engineeringInitialSection: MutableState<String>,
    showTutorial: MutableState<Boolean>
) {
    // An unauthorised copy returns here, so none of the screens, the search state or the tutorial
    // below is ever composed.
    if (!isAuthorized) {
        Box(
            modifier = Modifier.fillMaxSize().background(WelbebexTheme.colors.background),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "This copy of the launcher is not authorised.",
                color = WelbebexTheme.colors.primary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(32.dp)
            )
        }
        return
    }

    // The universal search, opened by the sidebar's SEARCH.
    val showSearch = remember { mutableStateOf(false) }

    // Children of this Box draw in order, each later one above the earlier, so the overlays cover
    // HomeScreen and the tutorial covers everything.
    Box(modifier = Modifier.fillMaxSize()) {
        HomeScreen(
            onAppsClick = { showAppList.value = true },
            onDriveModeClick = { showDriveMode.value = true },
            onSearchClick = { showSearch.value = true },
            showControls = showEngineeringPanel,
            engineeringInitialSection = engineeringInitialSection,
            onShowTutorial = { showTutorial.value = true }
        )

        // Only the first true branch shows: drive mode hides the app list and search even while
        // their flags are set, and the app list wins over search.
        when {
            isDriveMode.value || showDriveMode.value -> {
                // DRIVE SCREEN. The settings panel is drawn inside HomeScreen, below this, so the
                // drive screen steps aside while the panel is open.
                if (!showEngineeringPanel.value) {
                    // Exit clears both the local flag and the manager's state, because either one
                    // alone keeps the branch above true.
                    DriveScreen(
                        onExit = {
                            showDriveMode.value = false
                            DriveModeManager.disable()
                        },
                        onOpenSettings = { showEngineeringPanel.value = true }
                    )
                }
            }
            showAppList.value -> AppListScreen(onDismiss = { showAppList.value = false })
            showSearch.value -> OmniSearchScreen(onDismiss = { showSearch.value = false })
        }

        if (showTutorial.value) {
            // hasSeenTutorial is persisted before hiding, so the tutorial stays dismissed after a
            // restart.
            TutorialOverlay(onDismiss = {
                prefs.hasSeenTutorial = true
                showTutorial.value = false
            })
        }
    }
}
