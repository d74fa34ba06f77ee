package com.welbebex.launcher.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.screens.WeatherInfo
import java.io.IOException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Current weather at the device's last known location, from the service set in
 * [UserPreferences.weatherServiceUrl]: GET with lat, lon, appid and units=metric, answered with
 * `{"weather":[{"id":800,"main":"Clear"}],"main":{"temp":21.4}}`. The id is the condition code
 * the WEATHER_AUTO theme reads.
 */
object WeatherLocationProvider {
    private const val TAG = "WeatherLocation"
    private val client = OkHttpClient()

    private val _weatherData = MutableStateFlow<WeatherInfo?>(null)
    val weatherData: StateFlow<WeatherInfo?> = _weatherData.asStateFlow()

    /**
     * Without location permission, a last known fix, an API key or a good answer, the last
     * published weather stays.
     */
    @Suppress("MissingPermission")
    suspend fun updateLocation(context: Context) {
        // Holding either permission is enough to continue.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        val prefs = UserPreferences.getInstance(context)
        // A blank key returns before any location lookup or network call.
        if (!granted || prefs.weatherApiKey.isBlank()) return

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The newest fix of any enabled provider.
        val location = listOf("gps", "network", "passive").mapNotNull { provider ->
            if (locationManager.isProviderEnabled(provider)) locationManager.getLastKnownLocation(provider) else null
        }.maxByOrNull { it.time } ?: return

        // An unparseable service URL returns without a request. The builder percent-encodes the
        // key and the coordinates.
        val url = prefs.weatherServiceUrl.toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("lat", location.latitude.toString())
            ?.addQueryParameter("lon", location.longitude.toString())
            ?.addQueryParameter("appid", prefs.weatherApiKey)
            ?.addQueryParameter("units", "metric")
            ?.build() ?: return

        // execute() blocks, so the call runs on the IO dispatcher whatever thread calls this.
        withContext(Dispatchers.IO) {
            // Only network and JSON failures are caught; any other exception reaches the caller.
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.w(TAG, "Weather service answered ${response.code}")
                        // This leaves only the use block: the response is closed and the published
                        // weather is kept.
                        return@use
                    }
                    val body = JSONObject(response.body!!.string())
                    // Only the first condition is read. An empty array throws JSONException,
                    // caught below, before anything is published.
                    val condition = body.getJSONArray("weather").getJSONObject(0)
                    // Nothing is written until every field parses. The temperature is rounded to
                    // whole degrees: 21.4 gives "21", 21.5 gives "22".
                    _weatherData.value = WeatherInfo(
                        temp = body.getJSONObject("main").getDouble("temp").roundToInt().toString(),
                        condition = condition.getString("main"),
                        conditionId = condition.getInt("id")
                    )
                }
            } catch (e: IOException) {
                Log.w(TAG, "Weather request failed: ${e.message}")
            } catch (e: JSONException) {
                Log.w(TAG, "Weather answer unreadable: ${e.message}")
            }
        }
    }
}
