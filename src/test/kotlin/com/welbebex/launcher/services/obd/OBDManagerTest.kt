/*
 * Drives a full OBD session against a simulated adapter: OBDManager connects to a bonded Bluetooth
 * device, its live values and trouble codes are checked, and TripManager records the drive until
 * the adapter shuts off, when exactly one trip is saved to TripDatabase. Fresh singletons and a
 * fuel price of 50 per litre are set up before the test.
 */
package com.welbebex.launcher.services.obd

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.data.db.TripDatabase
import com.welbebex.launcher.stubs.ObdAdapterStandIn
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OBDManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** The singletons outlive a test: start from fresh ones on this test's application. */
    @Before fun freshSingletons() {
        // Clearing these static fields makes each getInstance build a new object on this test's
        // application, so no connection, trip or database from another test is reused.
        listOf(OBDManager::class.java to "INSTANCE", TripManager::class.java to "INSTANCE",
            TripDatabase::class.java to "INSTANCE", UserPreferences::class.java to "instance").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        context.getSharedPreferences("welbebex_prefs", Context.MODE_PRIVATE).edit().putFloat("fuel_price_per_liter", 50f).commit()
    }

    @Test fun liveValuesAndCodesComeThroughAndTheTripIsSavedWhenTheAdapterGoesOff() = runBlocking {
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = adapter.getRemoteDevice("00:1D:A5:68:98:8B")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Every reading is fixed, so each live value and trip figure below can be checked exactly.
        val car = ObdAdapterStandIn(device, speedKmh = 216, rpm = 3000, coolantC = 92, loadPercent = 40f,
            fuelRateLh = 12.5f, mapKpa = 181, baroKpa = 101, dtcs = listOf("P0133", "C0300", "B1A2F", "U0100"))
        val obd = OBDManager.getInstance()
        obd.connect(context, device.address)

        withTimeout(5_000) { obd.isConnected.first { it } }
        assertEquals(listOf(216, 3000, 92), listOf(obd.speed.value, obd.rpm.value, obd.coolantTemp.value))
        assertEquals(40f, obd.engineLoad.value, 0.01f)
        assertEquals(12.5f, obd.fuelRate.value, 0f)
        // Boost is manifold pressure less barometric pressure: 181 − 101 = 80 kPa, which is 0.8
        // bar.
        assertEquals(0.8f, obd.turboBoost.value, 1e-6f)
        assertEquals(listOf("P0133", "C0300", "B1A2F", "U0100"), obd.dtcCodes.value)

        val trips = TripManager.getInstance(context)
        // At 216 km/h, or 60 m/s, 0.1 km takes about 1.7 seconds of driving.
        withTimeout(10_000) { trips.currentTripDistanceKm.first { it >= 0.1f } }
        car.close()
        val db = TripDatabase.getInstance(context)
        val trip = withTimeout(5_000) { db.tripDao().getAllTrips().first { it.isNotEmpty() } }.single()
        assertFalse(obd.isConnected.value)
        // Fuel at 12.5 L/h and distance at 216 km/h build up over the same time, so litres per km
        // come to 12.5 / 216, about 0.058.
        assertEquals(12.5f / 216, trip.fuelConsumedL / trip.distanceKm, 1e-3f)   // same seconds for both
        // Cost is the fuel used times the price of 50 stored before the test.
        assertEquals(trip.fuelConsumedL * 50f, trip.totalCost, 1e-4f)
        // Constant readings make the maximum RPM 3000, the maximum boost 0.8 bar and the average
        // load 40%.
        assertEquals(listOf(3000f, 0.8f, 40f), listOf(trip.maxRpm.toFloat(), trip.maxBoostBar, trip.avgEngineLoad))
        // Codes are stored as one comma-joined string, in the order the adapter reported them.
        assertEquals("P0133,C0300,B1A2F,U0100", trip.dtcCodes)
        TripManager.onBluetoothDisconnected(context)   // the car's disconnect after the trip ended saves no second one
        // Gives any second save time to reach the database before the trips are counted.
        delay(500)
        assertEquals(1, db.tripDao().getAllTrips().first().size)
        trips.cancel()
        db.close()
    }
}
