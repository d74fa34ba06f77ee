/*
 * Checks how drive mode is switched on and off: by hand through DriveModeManager, by the saved
 * car's Bluetooth link through BluetoothParkReceiver, and by screen rotation once the orientation
 * watch is running. Each test starts from a fresh UserPreferences with the car registered as the
 * parking device and drive mode off, and the orientation watch is stopped after every test.
 * Automatic switching is checked both with its preference off, where nothing changes, and with it
 * on.
 */
package com.welbebex.launcher.services

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class DriveModeManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var prefs: UserPreferences
    private val car = "00:11:22:33:44:55"

    /**
     * Clearing the private static instance by reflection makes getInstance build a new
     * UserPreferences, so toggles from an earlier test do not carry over; disable() resets the
     * drive-mode state, which lives on in the DriveModeManager object between tests.
     */
    @Before fun freshState() {
        UserPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        prefs = UserPreferences.getInstance(context)
        prefs.updateParkingBluetoothDevice(car, "Car")
        DriveModeManager.disable()
    }

    @After fun stopWatch() = DriveModeManager.stopOrientationWatch()

    /**
     * A getter, so every read returns the current drive-mode value rather than the one seen when
     * the test object was built.
     */
    private val on get() = DriveModeManager.isDriveMode().value

    /** What the system delivers to BluetoothParkReceiver when a device links or drops. */
    private fun acl(action: String, address: String) = Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE,
        context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(address))

    /**
     * With auto Bluetooth on, the car dropping its link does not end drive mode that was switched
     * on by hand; only disable() does.
     */
    @Test fun byHandAndTheManualOverrideOutlastsAutomaticOff() {
        prefs.toggleDriveModeAutoBluetooth(true)
        prefs.toggleDriveModeEnabled(true)
        DriveModeManager.enable()
        assertTrue(on)
        BluetoothParkReceiver().onReceive(context, acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, car))
        assertTrue(on)
        DriveModeManager.disable()
        assertFalse(on)
    }

    /**
     * With auto Bluetooth off, the car's link changes nothing; with it on, only the address saved
     * as the parking device turns drive mode on, and that device's disconnect turns it off again.
     */
    @Test fun theCarsBluetoothSwitchesItOnlyWithItsSetting() {
        val receiver = BluetoothParkReceiver()
        receiver.onReceive(context, acl(BluetoothDevice.ACTION_ACL_CONNECTED, car))
        assertFalse(on)
        prefs.toggleDriveModeAutoBluetooth(true)
        receiver.onReceive(context, acl(BluetoothDevice.ACTION_ACL_CONNECTED, "66:77:88:99:AA:BB"))   // not the car
        assertFalse(on)
        receiver.onReceive(context, acl(BluetoothDevice.ACTION_ACL_CONNECTED, car))
        assertTrue(on)
        receiver.onReceive(context, acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, car))
        assertFalse(on)
    }

    /** Changed mask 0: the activity takes the change itself, as MainActivity declares (configChanges). */
    private fun ActivityController<ComponentActivity>.rotate(orientation: Int) =
        configurationChange(Configuration(get().resources.configuration).apply { this.orientation = orientation },
            get().resources.displayMetrics, 0)

    /**
     * The watch is started on the activity before any rotation; the first landscape turn is made
     * with auto orientation off, then the screen goes back to portrait so the next landscape turn,
     * made with the setting on, is a change of orientation again.
     */
    @Test fun orientationSwitchesItOnlyWithItsSetting() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        DriveModeManager.startOrientationWatch(activity.get())
        activity.rotate(Configuration.ORIENTATION_LANDSCAPE)
        assertFalse(on)
        activity.rotate(Configuration.ORIENTATION_PORTRAIT)
        prefs.toggleDriveModeAutoOrientation(true)
        activity.rotate(Configuration.ORIENTATION_LANDSCAPE)
        assertTrue(on)
        activity.rotate(Configuration.ORIENTATION_PORTRAIT)
        assertFalse(on)
    }
}
