/*
 * Checks that preferences written through one UserPreferences instance are read back by a second
 * instance over the same storage.
 */
package com.welbebex.launcher.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** A second instance over the same file, as a restarted process would build it. */
    private fun fresh() = UserPreferences::class.java.getDeclaredConstructor(Context::class.java)
        .apply { isAccessible = true }.newInstance(context)

    @Test fun settingsSurviveANewInstance() {
        val prefs = fresh()
        prefs.toggleCleanMode(false)
        prefs.saveNavRoute(NavRoute("HOME", "Old street"))
        prefs.saveNavRoute(NavRoute("HOME", "Main street 1", 41.0, 29.0))     // same name replaces
        // Saving a parking location adds a route named PARKING marked as auto-parking, after the
        // saved routes.
        prefs.updateParkingLocation("Car park", 40.5, 29.5)
        prefs.updateSidebarSwipeAction("APPS", "UP", "com.example.music")
        prefs.addFastDialContact(FastDialContact("Ada Lovelace", "+90 555 123 45 67", null))

        val again = fresh()
        assertFalse(again.cleanMode)
        assertEquals(listOf("HOME" to "Main street 1", "PARKING" to "Car park"), again.savedNavRoutes.map { it.name to it.address })
        assertEquals(41.0, again.savedNavRoutes[0].latitude, 0.0)
        assertEquals(true, again.savedNavRoutes[1].isAutoParking)
        assertEquals(mapOf("APPS" to mapOf("UP" to "com.example.music")), again.sidebarSwipeActions)
        // Initials come from the first letters of the contact's first two words.
        assertEquals("AL", again.fastDialContacts.single().initials)
        again.updateSidebarSwipeAction("APPS", "UP", "")                          // a blank package clears it
        // The emptied entry stays as an empty map under its sidebar key.
        assertEquals(mapOf("APPS" to emptyMap<String, String>()), fresh().sidebarSwipeActions)
    }
}
