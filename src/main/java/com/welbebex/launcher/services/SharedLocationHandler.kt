package com.welbebex.launcher.services

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.welbebex.launcher.data.NavRoute
import com.welbebex.launcher.data.UserPreferences
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Handles shared text from intents, turning shared locations into
 * saved navigation routes.
 */
object SharedLocationHandler {

    private const val TAG = "SharedLocationHandler"
    /**
     * Redirects are disabled so followRedirects can read each Location header itself and stop
     * after three hops.
     */
    private val client = OkHttpClient.Builder().followRedirects(false).build()

    // Pattern to extract URL from shared text
    private val URL_PATTERN = Pattern.compile("https?://[\\w\\d.\\-/]+")
    
    // Pattern to extract coordinates from the @lat,lng format in map URLs
    private val COORDS_PATTERN = Pattern.compile("@(-?\\d+\\.\\d+),(-?\\d+\\.\\d+)")
    
    // Secondary pattern for 'lat, lng' inlined text
    private val INLINE_COORDS_PATTERN = Pattern.compile("(-?\\d+\\.\\d+)\\s*,\\s*(-?\\d+\\.\\d+)")

    /**
     * Entry point to handle an incoming intent.
     */
    fun handleIntent(context: Context, intent: Intent) {
        // Only plain-text ACTION_SEND intents are handled; anything else returns without work.
        if (intent.action != Intent.ACTION_SEND || intent.type != "text/plain") return
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT) ?: return
        
        // Run processing in background
        CoroutineScope(Dispatchers.IO).launch { processSharedText(context, sharedText) }
    }

    suspend fun processSharedText(context: Context, text: String) {
        val prefs = UserPreferences.getInstance(context)
        
        // 1. Extract Name (prioritize first line)
        val lines = text.trim().split("\n")
        // The first line of the trimmed text becomes the name; for one-line text it is the whole
        // text.
        val name = lines.firstOrNull()?.trim() ?: "NAV_DESTINATION"
        
        // 2. Extract URL
        val matcher = URL_PATTERN.matcher(text)
        // Only the first URL is used; the pattern stops at characters outside word, digit, dot,
        // dash and slash, so query strings are cut off.
        val rawUrl = if (matcher.find()) matcher.group() else null
        
        // 3. Extract raw address text
        val address = if (rawUrl != null) {
            // Removing the URL leaves the remaining text as the address, with runs of whitespace
            // folded to one space.
            text.replace(rawUrl, "").replace("\n", " ").trim().replace("\\s+".toRegex(), " ")
        } else {
            text.replace("\n", " ").trim().replace("\\s+".toRegex(), " ")
        }

        // Zero means "not found" here, so a real latitude of exactly 0.0 is treated as missing.
        var lat = 0.0
        var lng = 0.0

        // 4. Try to resolve coordinates via the shared URL
        if (rawUrl != null) {
            val resolved = followRedirects(rawUrl)
            val cMatcher = COORDS_PATTERN.matcher(resolved)
            if (cMatcher.find()) {
                lat = cMatcher.group(1)?.toDoubleOrNull() ?: 0.0
                lng = cMatcher.group(2)?.toDoubleOrNull() ?: 0.0
            }
        }
        
        // 5. Try to find lat/lng within raw text if none were found yet
        if (lat == 0.0) {
            val inlineMatcher = INLINE_COORDS_PATTERN.matcher(text)
            if (inlineMatcher.find()) {
                // Runs only if the URL gave no latitude; for "41.0, 29.0" this yields lat 41.0,
                // lng 29.0.
                lat = inlineMatcher.group(1)?.toDoubleOrNull() ?: 0.0
                lng = inlineMatcher.group(2)?.toDoubleOrNull() ?: 0.0
            }
        }

        // 6. Build Route Object
        val newRoute = NavRoute(
            name = name,
            address = address,
            latitude = lat,
            longitude = lng,
            lastUpdated = System.currentTimeMillis()
        )

        // 7. Save and Notify
        withContext(Dispatchers.Main) {
            // Saving and the toast run on Main; the toast needs the main thread.
            prefs.saveNavRoute(newRoute)
            Toast.makeText(context, "[$name] Navigasyona Eklendi", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Follows redirects (up to three hops) to find the final URL containing coordinates.
     */
    private suspend fun followRedirects(url: String): String {
        var currentUrl = url
        // Limit to three redirect hops
        repeat(3) {
            try {
                val request = Request.Builder().url(currentUrl).head().build()
                client.newCall(request).execute().use { response ->
                    val location = response.header("Location") ?: return currentUrl
                    // A relative Location value is resolved against the URL that answered.
                    currentUrl = response.request.url.resolve(location)?.toString() ?: currentUrl
                }
            } catch (e: Exception) {
                // Any network or URL error returns the last URL reached instead of failing the
                // share.
                Log.e(TAG, "Redirect follow failed: ${e.message}")
                return currentUrl
            }
        }
        return currentUrl
    }
}
