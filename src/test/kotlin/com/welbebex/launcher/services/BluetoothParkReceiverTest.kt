/*
 * Fires BluetoothParkReceiver with a disconnect from the registered car device and checks the
 * parking route it saves. A shadow Geocoder answers the listener-based reverse-geocode call from
 * static fields, so the Geocoder the receiver builds itself sees what the test set. A known GPS
 * fix and a granted BLUETOOTH_CONNECT permission are set up first, and the saved route should
 * carry the geocoded address or, if geocoding fails, the formatted coordinates.
 */
package com.welbebex.launcher.services

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The platform geocoder answering from the addresses it is given. Robolectric's own ShadowGeocoder
 * keeps its answer per instance, and the receiver makes its own Geocoder.
 */
@Implements(Geocoder::class)
class AnsweringGeocoder {
    /**
     * Static so every Geocoder the receiver creates reads the same answer; the values persist
     * across tests, so each test sets error first.
     */
    companion object {
        var addresses: List<Address> = emptyList()
        var error: String? = null
        /**
         * Reports the geocoder as present on this device.
         */
        @JvmStatic @Implementation fun isPresent() = true
    }

    /**
     * On an error, onError returns Unit, which is non-null, so the elvis branch runs only when
     * error is null; success returns at most maxResults addresses.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) =
        error?.let { listener.onError(it) } ?: listener.onGeocode(addresses.take(maxResults))
}

/**
 * Installs the shadow for every Geocoder built in these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnsweringGeocoder::class])
class BluetoothParkReceiverTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test fun theCarsBluetoothDisconnectSavesTheParkingPlace() {
        AnsweringGeocoder.error = null
        val parking = parkAfterTheCarsDisconnect()
        // The expected text joins the street, house number and district from the shadow's address.
        assertEquals("Galip Dede Caddesi 12, Beyoğlu", parking.address)
        assertEquals(41.0256 to 28.9741, parking.latitude to parking.longitude)
    }

    @Test fun aGeocoderErrorStillSavesTheCoordinates() {
        AnsweringGeocoder.error = "no network"
        // The fallback writes latitude and longitude with five decimals each.
        assertEquals("%.5f, %.5f".format(41.0256, 28.9741), parkAfterTheCarsDisconnect().address)
    }

    private fun parkAfterTheCarsDisconnect(): com.welbebex.launcher.data.NavRoute {
        // Cleared so the receiver and this helper share a fresh instance over clean storage.
        UserPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val prefs = UserPreferences.getInstance(context)
        val car = "00:11:22:33:44:55"
        // The feature is switched on and the car's address registered so the disconnect below
        // matches the chosen device.
        prefs.toggleBluetoothParking(true)
        prefs.updateParkingBluetoothDevice(car, "Car")
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // A GPS provider switched on with a recent 5 m fix supplies the coordinates the saved
        // route is expected to carry.
        val locations = shadowOf(context.getSystemService(LocationManager::class.java)!!)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.0256; longitude = 28.9741; accuracy = 5f; time = System.currentTimeMillis()
        })
        AnsweringGeocoder.addresses = listOf(Address(Locale.getDefault()).apply {
            thoroughfare = "Galip Dede Caddesi"; subThoroughfare = "12"; subLocality = "Beyoğlu"
        })

        val device = context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(car)
        // onReceive is called directly with the disconnect intent, not sent as a broadcast.
        BluetoothParkReceiver().onReceive(context, Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))

        // single fails unless exactly one auto-parking route was saved.
        return prefs.savedNavRoutes.single { it.isAutoParking }
    }
}
