/*
 * Checks that turning drive mode on swaps MainActivityContent to the drive screen, and that the
 * activity's back press turns it off and brings the home screen back.
 */
package com.welbebex.launcher

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.ui.theme.WelbebexTheme
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs on a landscape screen, 891dp wide and 411dp tall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w891dp-h411dp")
class MainActivityContentTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Clears the cached OBD and preference singletons and turns drive mode off; a track is set and
     * navigation cleared so the drive screen has known media text to show.
     */
    @Before fun fresh() {
        listOf(OBDManager::class.java to "INSTANCE", UserPreferences::class.java to "instance").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        DriveModeManager.disable()
        MediaState.updateNavigation(null, null)
        MediaState.updateTrack("Highway Star", "Deep Purple", null)
    }

    @Test fun driveModeOnShowsTheDriveScreenAndBackLeavesIt() {
        compose.setContent {
            WelbebexTheme {
                MainActivityContent(
                    isAuthorized = true, showAppList = mutableStateOf(false), showDriveMode = mutableStateOf(false),
                    isDriveMode = DriveModeManager.isDriveMode().collectAsState(), prefs = UserPreferences.getInstance(context),
                    context = context, showEngineeringPanel = mutableStateOf(false),
                    engineeringInitialSection = mutableStateOf("INTERFACE"), showTutorial = mutableStateOf(false)
                )
            }
        }
        // Enabled after composition; the content follows it through the collected state.
        DriveModeManager.enable()
        compose.waitForIdle()
        // Matched as exact text, leading space included, so this finds the speed unit label.
        compose.onNodeWithText(" KM/H").assertExists()
        compose.onNodeWithText("Highway Star").assertExists()
        // OBDManager was reset with no connection made, so the drive screen reports OBD as
        // offline.
        compose.onNodeWithText("OBD OFFLINE").assertExists()

        // Goes through the activity's back dispatcher, which the drive screen must handle by
        // disabling drive mode globally.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertFalse(DriveModeManager.isDriveMode().value)
        compose.onNodeWithText(" KM/H").assertDoesNotExist()
    }
}
