package com.welbebex.launcher.services

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.stubs.WeatherServerStandIn
import com.welbebex.launcher.ui.screens.WeatherInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherLocationProviderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Feeds a GPS fix stamped with the current time to the shadow LocationManager, so it becomes
     * the latest known location.
     */
    private fun moveTo(lat: Double, lon: Double) = shadowOf(context.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })

    @Test fun weatherAtTheDeviceLocationAndFailedAnswersKeepIt() = runBlocking {
        val server = WeatherServerStandIn(File(javaClass.getResource("/weather/observations.csv")!!.toURI()))
        // commit() writes synchronously before the singleton is cleared, so the rebuilt
        // UserPreferences reads these values.
        context.getSharedPreferences("welbebex_prefs", 0).edit()
            .putString("weather_service_url", server.url).putString("weather_api_key", "test-key").commit()
        UserPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val ankara = WeatherInfo("9", "Clear", 800)                      // 8.6 °C in the file

        moveTo(39.9334, 32.8597)
        WeatherLocationProvider.updateLocation(context)
        assertEquals(ankara, WeatherLocationProvider.weatherData.value)

        moveTo(0.0, 0.0)                                                 // no observation there: 404
        WeatherLocationProvider.updateLocation(context)
        // Both failures are checked against the Ankara result, so a failed answer must neither
        // clear nor replace weatherData.
        assertEquals(ankara, WeatherLocationProvider.weatherData.value)

        server.close()                                                   // no service: connection refused
        moveTo(41.0082, 28.9784)
        WeatherLocationProvider.updateLocation(context)
        assertEquals(ankara, WeatherLocationProvider.weatherData.value)
    }
}
