package com.welbebex.launcher.ui.screens.drive

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.stubs.ObdAdapterStandIn
import com.welbebex.launcher.ui.theme.WelbebexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w891dp-h411dp")
class DriveScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before fun freshSingletons() {
        listOf(OBDManager::class.java to "INSTANCE", UserPreferences::class.java to "instance").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        MediaState.updateNavigation(null, null)
        MediaState.updateTrack("Highway Star", "Deep Purple", null)
    }

    private val keepsScreenOn get() =
        compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test fun showsSpeedMediaAndLiveObdValuesInLandscapeKeptOnAndBackLeaves() {
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = adapter.getRemoteDevice("00:1D:A5:68:98:8B")
        shadowOf(adapter).setBondedDevices(setOf(device))
        val car = ObdAdapterStandIn(device, speedKmh = 87, rpm = 2450, coolantC = 92, loadPercent = 40f,
            fuelRateLh = 6.5f, mapKpa = 101, baroKpa = 101, dtcs = listOf("P0133"))
        OBDManager.getInstance().connect(context, device.address)

        var shown by mutableStateOf(true)
        compose.setContent { WelbebexTheme { if (shown) DriveScreen(onExit = { shown = false }) } }
        compose.waitUntil(5_000) { OBDManager.getInstance().isConnected.value }

        compose.onNodeWithText(" KM/H").assertExists()                 // the speed HUD
        compose.onNodeWithText("Highway Star").assertExists()           // media
        compose.onNodeWithText("2450").assertExists()                   // OBD: live RPM
        compose.onNodeWithText("DTC: P0133").assertExists()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compose.activity.requestedOrientation)
        assertTrue(keepsScreenOn)                                       // driveModeKeepScreenOn is on by default

        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        compose.onNodeWithText(" KM/H").assertDoesNotExist()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, compose.activity.requestedOrientation)
        assertFalse(keepsScreenOn)
        car.close()
    }
}
