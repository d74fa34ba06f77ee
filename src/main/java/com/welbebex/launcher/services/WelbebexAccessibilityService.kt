/*
 * Lets other code fire system navigation and touch gestures through one running accessibility
 * service, reached from the companion's static functions via `instance`. `onCreate` sets
 * `instance` and `onDestroy` clears it, so every companion call does nothing while no service
 * exists. The swipe and tap functions read the current screen size and turn fractions of it into a
 * `GestureDescription` that the service dispatches. The back, home and recents calls use
 * `performGlobalAction` directly. Incoming events are received but ignored.
 */
package com.welbebex.launcher.services

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.GestureDescription
import android.content.Context
import android.graphics.Path
import android.graphics.Point
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

/**
 * Accessibility Service for WELBEBEX UI gestures and global actions.
 */
class WelbebexAccessibilityService : AccessibilityService() {

    /**
     * Only this class can write `instance`, while any caller can read it; each companion function
     * null-checks it before use.
     */
    companion object {
        var instance: WelbebexAccessibilityService? = null
            private set

        // ─── System actions ─────────────────────────────────────
        fun performBack() { instance?.performGlobalAction(GLOBAL_ACTION_BACK) }
        fun performHome() { instance?.performGlobalAction(GLOBAL_ACTION_HOME) }
        fun performRecents() { instance?.performGlobalAction(GLOBAL_ACTION_RECENTS) }

        fun performScrollForward() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // There is no global scroll action: the scroll is a swipe up over the screen, sent
                // only on API 34 and above. Older systems skip it without any feedback.
                performSwipeUp()
            }
        }

        /**
         * Mirrors `performScrollForward`, using a swipe down and only on API 34 and above.
         */
        fun performScrollBackward() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                performSwipeDown()
            }
        }

        // ─── Tap gesture ────────────────────────────────────────
        fun performTapCenter() {
            val svc = instance ?: return
            val screen = svc.screenSize()
            // For a 1080x2400 screen this taps at (540, 1200).
            val centerX = screen.x / 2f
            val centerY = screen.y / 2f
            svc.dispatchGesture(svc.buildTapGesture(centerX, centerY), null, null)
        }

        // ─── Swipe gestures (4-direction) ───────────────────────
        fun performSwipeLeft() {
            val svc = instance ?: return
            val s = svc.screenSize()
            val y = s.y / 2f
            // The swipe runs right to left across the middle half of the width at mid-height, e.g.
            // from x=810 to x=270 on a 1080-wide screen.
            svc.dispatchGesture(svc.buildSwipeGesture(s.x * 0.75f, y, s.x * 0.25f, y), null, null)
        }

        fun performSwipeRight() {
            val svc = instance ?: return
            val s = svc.screenSize()
            val y = s.y / 2f
            svc.dispatchGesture(svc.buildSwipeGesture(s.x * 0.25f, y, s.x * 0.75f, y), null, null)
        }

        fun performSwipeUp() {
            val svc = instance ?: return
            val s = svc.screenSize()
            val x = s.x / 2f
            // The finger moves up from 75% to 25% of the height, e.g. y=1800 to y=600 on a
            // 2400-tall screen; `performScrollForward` relies on this.
            svc.dispatchGesture(svc.buildSwipeGesture(x, s.y * 0.75f, x, s.y * 0.25f), null, null)
        }

        fun performSwipeDown() {
            val svc = instance ?: return
            val s = svc.screenSize()
            val x = s.x / 2f
            svc.dispatchGesture(svc.buildSwipeGesture(x, s.y * 0.25f, x, s.y * 0.75f), null, null)
        }
    }

    /**
     * API 30 and above reads the bounds of the current window metrics, while older versions fill a
     * `Point` from the default display.
     */
    private fun screenSize(): Point {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val bounds = wm.currentWindowMetrics.bounds
            Point(bounds.width(), bounds.height())
        } else {
            val display = wm.defaultDisplay
            val point = Point()
            @Suppress("DEPRECATION")
            display.getSize(point)
            point
        }
    }

    private fun buildSwipeGesture(fromX: Float, fromY: Float, toX: Float, toY: Float): GestureDescription {
        val path = Path().apply {
            moveTo(fromX, fromY)
            lineTo(toX, toY)
        }
        // One straight stroke that starts at once and lasts 200 ms.
        return GestureDescription.Builder()
            .addStroke(GestureDescription.StrokeDescription(path, 0, 200))
            .build()
    }

    /**
     * The path is a single point with no movement, held for 50 ms, so it is delivered as a tap.
     */
    private fun buildTapGesture(x: Float, y: Float): GestureDescription {
        val path = Path().apply {
            moveTo(x, y)
        }
        return GestureDescription.Builder()
            .addStroke(GestureDescription.StrokeDescription(path, 0, 50))
            .build()
    }

    // ─── Service Lifecycle ──────────────────────────────────────

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onServiceConnected() {
        super.onServiceConnected()
        // The config set here asks for all event types with generic feedback, a 100 ms
        // notification timeout and view IDs in reports, even though `onAccessibilityEvent` drops
        // every event.
        serviceInfo = AccessibilityServiceInfo().apply {
            eventTypes = AccessibilityEvent.TYPES_ALL_MASK
            feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
            notificationTimeout = 100
            flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing `instance` makes later companion calls no-ops instead of reaching a destroyed
        // service.
        instance = null
    }
}
