package com.welbebex.launcher.services

import android.content.Context
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.core.util.Consumer
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.obd.OBDManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Whether drive mode is on. Besides enable/disable by hand, the car's Bluetooth (the parking
 * device or the OBD adapter chosen in TabDrive) and the screen orientation switch it, each only
 * while its setting is on. While the manual override (driveModeEnabled) is on, neither switches
 * it off.
 */
object DriveModeManager {
    /**
     * Starts off in each process; the state is not persisted.
     */
    private val _driveMode = MutableStateFlow(false)
    /**
     * One activity is watched at a time, and it is held until stopOrientationWatch.
     */
    private var orientationWatch: Pair<ComponentActivity, Consumer<Configuration>>? = null

    fun isDriveMode(): StateFlow<Boolean> = _driveMode.asStateFlow()

    fun enable() { _driveMode.value = true }

    fun disable() { _driveMode.value = false }

    private fun isCar(address: String, prefs: UserPreferences) =
        address == prefs.parkingBluetoothDevice || address == prefs.obdBluetoothDevice

    /**
     * While the manual override is on, automatic triggers can only turn drive mode on.
     */
    private fun autoDisable(prefs: UserPreferences) { if (!prefs.driveModeEnabled) disable() }

    fun onBluetoothConnected(address: String, context: Context) {
        val prefs = UserPreferences.getInstance(context)
        // The OBD adapter is connected whatever driveModeAutoBluetooth says.
        if (address == prefs.obdBluetoothDevice) OBDManager.getInstance().connect(context, address)
        if (prefs.driveModeAutoBluetooth && isCar(address, prefs)) enable()
    }

    fun onBluetoothDisconnected(address: String, context: Context) {
        val prefs = UserPreferences.getInstance(context)
        if (prefs.driveModeAutoBluetooth && isCar(address, prefs)) autoDisable(prefs)
    }

    /** Follows the activity's configuration (MainActivity handles orientation changes itself). */
    fun startOrientationWatch(activity: ComponentActivity) {
        // Stopping first keeps a second start from leaving the old listener registered.
        stopOrientationWatch()
        val prefs = UserPreferences.getInstance(activity)
        val listener = Consumer<Configuration> { config ->
            if (!prefs.driveModeAutoOrientation) return@Consumer
            // Other orientations leave drive mode unchanged.
            when (config.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> enable()
                Configuration.ORIENTATION_PORTRAIT -> autoDisable(prefs)
            }
        }
        // The listener fires only on changes, so the current orientation is applied here once.
        listener.accept(activity.resources.configuration)
        activity.addOnConfigurationChangedListener(listener)
        orientationWatch = activity to listener
    }

    fun stopOrientationWatch() {
        orientationWatch?.let { (activity, listener) -> activity.removeOnConfigurationChangedListener(listener) }
        orientationWatch = null
    }
}
