/*
 * Checks that the static helpers of WelbebexAccessibilityService act on the created service
 * instance: back and recents become global actions in the order called, while scrolling forward
 * and backward dispatches two gestures and no global action.
 */
package com.welbebex.launcher.services

import android.accessibilityservice.AccessibilityService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelbebexAccessibilityServiceTest {
    @Test fun performsBackAndRecents() {
        // Creating the service gives the static calls an instance to act on; the returned object
        // is needed only to read its shadow.
        val service = Robolectric.buildService(WelbebexAccessibilityService::class.java).create().get()
        WelbebexAccessibilityService.performBack()
        WelbebexAccessibilityService.performRecents()
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS),
            shadowOf(service).globalActionsPerformed)
    }

    @Test fun scrollsAreSwipesNotDpadActions() {
        val service = Robolectric.buildService(WelbebexAccessibilityService::class.java).create().get()
        WelbebexAccessibilityService.performScrollForward()
        WelbebexAccessibilityService.performScrollBackward()
        assertEquals(emptyList<Int>(), shadowOf(service).globalActionsPerformed)
        assertEquals(2, shadowOf(service).gesturesDispatched.size)
    }
}
