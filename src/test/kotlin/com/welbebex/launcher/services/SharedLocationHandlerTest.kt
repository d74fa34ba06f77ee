/*
 * Checks that sharing a name and a short maps link as plain text makes SharedLocationHandler
 * follow the link's redirect and save a route. A MockWebServer plays the link's host through the
 * JVM proxy settings, and the test polls the saved routes while running the main looper, then
 * checks the request made and the route's name and coordinates.
 */
package com.welbebex.launcher.services

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharedLocationHandlerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test fun aSharedMapsLinkSavesARouteWithTheCoordinatesItRedirectsTo() {
        UserPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val prefs = UserPreferences.getInstance(context)
        val server = MockWebServer()
        // The redirect target carries the coordinates after "@": latitude 41.0256 and longitude
        // 28.9741; the second queued response answers any request that follows the redirect.
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "http://maps.example/maps/place/Galata+Kulesi/@41.0256,28.9741,17z"))
        server.enqueue(MockResponse())
        server.start()
        // The JVM's HTTP proxy setting sends the handler's requests for the link's host to the local server.
        System.setProperty("http.proxyHost", server.hostName)
        System.setProperty("http.proxyPort", server.port.toString())
        try {
            SharedLocationHandler.handleIntent(context, Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Galata Kulesi\nhttp://maps.example/s/k4Pq9"))
            // Polls for up to 10 seconds, idling the main looper on each pass so work posted there
            // can run, and stops as soon as a route is saved.
            val deadline = System.nanoTime() + 10_000_000_000
            while (prefs.savedNavRoutes.isEmpty() && System.nanoTime() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            // Cleared in finally so later tests do not send their HTTP traffic through a stopped
            // server.
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            server.shutdown()
        }
        // The first request must be a HEAD for the short link, not a GET.
        assertEquals("HEAD http://maps.example/s/k4Pq9 HTTP/1.1", server.takeRequest().requestLine)
        // single() also fails if more than one route was saved; the route's name is the shared
        // text's first line.
        val route = prefs.savedNavRoutes.single()
        assertEquals("Galata Kulesi", route.name)
        assertEquals(41.0256 to 28.9741, route.latitude to route.longitude)
    }
}
