package com.welbebex.launcher.services

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.welbebex.launcher.data.UserPreferences
import java.util.Locale

/**
 * Listens for Bluetooth disconnect events and automatically saves
 * the car's GPS location as the parking spot.
 *
 * Also manages Drive Mode activation/deactivation based on
 * configured Bluetooth devices.
 */
class BluetoothParkReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BTParkReceiver"
        private const val MAX_LOCATION_AGE_MS = 300_000L // 5 minutes

        /**
         * Manually trigger the parking logic when the user gets out of the car.
         */
        @Suppress("MissingPermission")
        fun manuallyTriggerParking(context: Context) {
            val prefs = UserPreferences.getInstance(context)
            // A fresh instance is used only as a holder for the private save logic; with no
            // pending result there is no broadcast to finish.
            val receiver = BluetoothParkReceiver()
            receiver.saveParkingLocation(context, prefs)
        }
    }

    @android.annotation.SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return

        if (action != BluetoothDevice.ACTION_ACL_DISCONNECTED &&
            action != BluetoothDevice.ACTION_ACL_CONNECTED
        ) return

        val prefs = UserPreferences.getInstance(context)

        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            ?: return
        val deviceAddress = device.address ?: return
        val parkingDeviceAddress = prefs.parkingBluetoothDevice

        // ── Drive Mode ──────────────────
        // Always call drive mode manager regardless of parking setting,
        // so drive mode can work independently.
        if (action == BluetoothDevice.ACTION_ACL_CONNECTED) {
            DriveModeManager.onBluetoothConnected(deviceAddress, context)
            return
        }

        if (action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
            DriveModeManager.onBluetoothDisconnected(deviceAddress, context)

            // ── Bluetooth Parking ─────────
            // Only run parking logic for ACL_DISCONNECTED if parking is enabled
            if (!prefs.bluetoothParkingEnabled) return

            // If no specific device is set, trigger on any car BT disconnect
            // If a specific device is set, only trigger for that device
            if (parkingDeviceAddress.isNotBlank() && deviceAddress != parkingDeviceAddress) {
                return
            }

            val deviceName = device.name ?: "Unknown"
            Log.d(TAG, "Car BT disconnected: $deviceName ($deviceAddress)")

            // Use goAsync() so the BroadcastReceiver can live for the entire location fetch
            val pendingResult = goAsync()
            saveParkingLocation(context, prefs, pendingResult)
        }
    }

    @Suppress("MissingPermission")
    private fun saveParkingLocation(
        context: Context,
        prefs: UserPreferences,
        pendingResult: PendingResult? = null
    ) {
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // 1. Try to fetch all possible cached locations and choose the best one
            val cachedLocations = listOf("gps", "network", "passive").mapNotNull { provider ->
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.getLastKnownLocation(provider)
                } else null
            }

            // Find the most accurate cached location
            val bestCached = cachedLocations.minByOrNull { it.accuracy }

            // Check if best cached location is recent (< 30 seconds) and extremely accurate (< 20m)
            val isExtremelyFresh = bestCached != null &&
                System.currentTimeMillis() - bestCached.time < 30_000 &&
                bestCached.accuracy < 20f

            // A fix under 30 seconds old and under 20 m skips polling entirely; the older fallback
            // below accepts up to 2 minutes at any accuracy.
            if (isExtremelyFresh && bestCached != null) {
                Log.d(TAG, "Using extremely fresh & accurate cached location: ${bestCached.latitude}, ${bestCached.longitude}")
                resolveAndSave(context, prefs, bestCached, pendingResult)
                return
            }

            // 2. Request fresh updates
            Log.d(TAG, "No highly accurate fresh location available. Aggressively polling GPS (goAsync=${pendingResult != null})...")

            val handler = Handler(Looper.getMainLooper())
            var updateCount = 0
            val maxUpdates = 12
            var bestLocation: Location? = null

            lateinit var listener: LocationListener
            // Reached only after 12 seconds with no early finish; it must finish pendingResult on
            // every branch, because the receiver was kept alive with goAsync.
            val timeoutRunnable = Runnable {
                // This runnable can run on a timeout even when no listener was ever registered
                // (both providers disabled); removeUpdates then has nothing to remove, and the
                // cached or failure branch below still runs.
                locationManager.removeUpdates(listener)
                val finalLoc = bestLocation
                if (finalLoc != null) {
                    Log.d(TAG, "Location timeout reached. Saving best fix: acc=${finalLoc.accuracy}m")
                    resolveAndSave(context, prefs, finalLoc, pendingResult)
                } else if (bestCached != null && System.currentTimeMillis() - bestCached.time < 120_000) {
                    // Fallback to any recent cached location within the last 2 minutes
                    Log.w(TAG, "Timeout with no new location. Falling back to recent cached location.")
                    resolveAndSave(context, prefs, bestCached, pendingResult)
                } else {
                    Log.e(TAG, "Timeout: Absolutely no fresh location could be determined.")
                    pendingResult?.finish()

                    // Show a toast notification so the user knows it failed
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(
                            context,
                            "Park Konumu Alınamadı (GPS Sinyali Bekleniyor)",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            // Updates from GPS and network share this listener, so bestLocation keeps the lowest
            // accuracy radius across both providers.
            listener = object : LocationListener {
                override fun onLocationChanged(loc: Location) {
                    updateCount++
                    if (bestLocation == null || loc.accuracy < (bestLocation?.accuracy ?: Float.MAX_VALUE)) {
                        bestLocation = loc
                    }
                    Log.d(TAG, "Update #$updateCount: acc=${loc.accuracy}m")

                    // Finish early on a fix within 8 meters or once the update cap is reached
                    if (loc.accuracy <= 8f || updateCount >= maxUpdates) {
                        locationManager.removeUpdates(listener)
                        handler.removeCallbacks(timeoutRunnable)
                        Log.d(TAG, "Acquired highly accurate fix early (${loc.accuracy}m). Saving.")
                        // bestLocation is non-null here because the current fix was just stored
                        // when nothing better existed.
                        resolveAndSave(context, prefs, bestLocation!!, pendingResult)
                    }
                }

                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }

            // Request from both GPS and Network for rapid micro-updates
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    500L, // update every 0.5s
                    0f,
                    listener,
                    Looper.getMainLooper()
                )
            }

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    500L,
                    0f,
                    listener,
                    Looper.getMainLooper()
                )
            }

            // Run timeout after 12 seconds
            handler.postDelayed(timeoutRunnable, 12_000L)

        } catch (e: SecurityException) {
            Log.e(TAG, "Location permission denied", e)
            pendingResult?.finish()
        } catch (e: Exception) {
            Log.e(TAG, "Error getting location", e)
            pendingResult?.finish()
        }
    }

    private fun isLocationFresh(location: Location): Boolean {
        return System.currentTimeMillis() - location.time < MAX_LOCATION_AGE_MS
    }

    /**
     * Resolve the location to a human-readable address via Geocoder,
     * save it, and finish the pending broadcast result.
     */
    fun resolveAndSave(
        context: Context,
        prefs: UserPreferences,
        location: Location,
        pendingResult: PendingResult? = null
    ) {
        val lat = location.latitude
        val lon = location.longitude
        // The coordinates, with five decimals (about 1 m), stay as the saved address whenever
        // geocoding is missing, empty, blank or throws.
        var address = "%.5f, %.5f".format(lat, lon)

        try {
            if (Geocoder.isPresent()) {
                val geocoder = Geocoder(context, Locale.getDefault())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From TIRAMISU on, the lookup is asynchronous and finalizeSave runs inside
                    // the callback, on an answer or an error; the older path blocks on a thread of
                    // its own.
                    geocoder.getFromLocation(lat, lon, 1, object : Geocoder.GeocodeListener {
                        override fun onError(errorMessage: String?) {
                            Log.e(TAG, "Geocoder error, saving coordinates: $errorMessage")
                            finalizeSave(prefs, lat, lon, pendingResult, context, address)
                        }
                        override fun onGeocode(addresses: MutableList<Address>) {
                            if (addresses.isNotEmpty()) {
                                val a = addresses[0]
                                // The street falls back to sub-locality, then locality; the
                                // district is appended only when it differs, so the same name never
                                // appears twice.
                                val street = a.thoroughfare ?: a.subLocality ?: a.locality ?: ""
                                val number = a.subThoroughfare ?: ""
                                val district = a.subLocality ?: a.locality ?: ""
                                val sb = StringBuilder()
                                if (street.isNotBlank()) sb.append(street)
                                if (number.isNotBlank()) sb.append(" $number")
                                if (district.isNotBlank() && district != street) sb.append(", $district")
                                val resolved = sb.toString()
                                if (resolved.isNotBlank()) address = resolved
                            }
                            finalizeSave(prefs, lat, lon, pendingResult, context, address)
                        }
                    })
                } else Thread {
                    try {
                        @Suppress("DEPRECATION")
                        val addresses = geocoder.getFromLocation(lat, lon, 1)
                        if (!addresses.isNullOrEmpty()) {
                            val a = addresses[0]
                            val street = a.thoroughfare ?: a.subLocality ?: a.locality ?: ""
                            val number = a.subThoroughfare ?: ""
                            val district = a.subLocality ?: a.locality ?: ""
                            val sb = StringBuilder()
                            if (street.isNotBlank()) sb.append(street)
                            if (number.isNotBlank()) sb.append(" $number")
                            if (district.isNotBlank() && district != street) sb.append(", $district")
                            val resolved = sb.toString()
                            if (resolved.isNotBlank()) address = resolved
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Geocoder error, saving coordinates", e)
                    }
                    finalizeSave(prefs, lat, lon, pendingResult, context, address)
                }.start()
            } else {
                finalizeSave(prefs, lat, lon, pendingResult, context, address)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Geocoder error, saving coordinates", e)
            finalizeSave(prefs, lat, lon, pendingResult, context, address)
        }
    }

    private fun finalizeSave(
        prefs: UserPreferences,
        lat: Double,
        lon: Double,
        pendingResult: PendingResult?,
        context: Context,
        finalAddress: String
    ) {
        // Saving happens before the toast and before finish, so the stored location is written
        // even if the process ends right after finish.
        prefs.updateParkingLocation(finalAddress, lat, lon)
        
        // Show a toast on the UI thread (via Handler) so the user knows exactly what location was saved
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                context,
                "Park Yeri: $finalAddress",
                Toast.LENGTH_LONG
            ).show()
        }
        
        Log.d(TAG, "Parking saved: $finalAddress")
        pendingResult?.finish()
    }
}
