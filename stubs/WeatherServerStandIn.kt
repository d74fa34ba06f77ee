// Stands in for the current-weather web service WeatherLocationProvider asks: a local HTTP server
// that answers GET ?lat=&lon=&appid=&units= from an observations file (CSV: place, lat, lon,
// temp_c, condition_id, condition), with the place within 0.05 degrees of the coordinates asked,
// or 404 when there is none.
package com.welbebex.launcher.stubs

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

class WeatherServerStandIn(observations: File) : Closeable {
    private val places = observations.readLines().drop(1).filter { it.isNotBlank() }.map { it.split(",") }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The address to set as the weather service URL. */
    val url get() = "http://127.0.0.1:${server.address.port}/data/2.5/weather"

    init {
        server.createContext("/data/2.5/weather") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val lat = query["lat"]?.toDoubleOrNull()
            val lon = query["lon"]?.toDoubleOrNull()
            // appid is never checked, where the real service answers 401 to a bad key.
            val place = places.firstOrNull { lat != null && lon != null && abs(it[1].toDouble() - lat) < 0.05 && abs(it[2].toDouble() - lon) < 0.05 }
            // units=imperial gives Kelvin here, where the real service gives Fahrenheit.
            val (status, body) = if (place == null) 404 to JSONObject().put("cod", "404").put("message", "city not found")
            else {
                // Celsius with units=metric, otherwise Kelvin, as the service gives it.
                val temp = place[3].toDouble().let { if (query["units"] == "metric") it else it + 273.15 }
                200 to JSONObject().put("name", place[0])
                    .put("coord", JSONObject().put("lat", place[1].toDouble()).put("lon", place[2].toDouble()))
                    .put("weather", JSONArray().put(JSONObject().put("id", place[4].toInt()).put("main", place[5])))
                    .put("main", JSONObject().put("temp", temp))
            }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
