/*
 * Checks that LayoutManager saves the default layout on first read, reads back a saved layout with
 * every field equal, and restores the defaults when reset.
 */
package com.welbebex.launcher.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.ui.screens.CardRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun savedLayoutReadsBackAndResets() {
        val defaults = LayoutManager(app).getLayout()                  // first run saves the default
        // The default is every registered card type except WIDGET, in registry order.
        assertEquals(CardRegistry.all.map { it.type } - CardType.WIDGET, defaults.map { it.type })
        val card = CardConfig(type = CardType.COMMS, title = "C", iconName = "Chat", colorName = "Blue", gridCol = 2,
            swipeActions = mutableMapOf("UP" to "a.b"), notificationApps = mutableListOf("x", "y"),
            commsApps = mutableListOf("z"), commsNotifHidden = mutableSetOf("z"))
        val saved = listOf(card, defaults[0])
        LayoutManager(app).saveLayout(saved)
        // Data-class equality compares the maps, lists and sets too, so they must all come back
        // intact.
        assertEquals(saved, LayoutManager(app).getLayout())
        LayoutManager(app).resetToDefault()
        // The reset layout is compared only by type and title.
        assertEquals(defaults.map { it.type to it.title }, LayoutManager(app).getLayout().map { it.type to it.title })
    }
}
