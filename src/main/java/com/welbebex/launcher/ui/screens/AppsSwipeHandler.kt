/*
 * Calls the given callback whenever a single drag step moves upward by more than 20 pixels.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Upward drag invokes [onAppsClick].
 */
internal class AppsSwipeHandler(
    private val onAppsClick: () -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDrag = { _, dragAmount ->
                val threshold = 20f
                if (dragAmount.y < -threshold) {
                    // The check is made for each drag step, not the whole drag, so one fast swipe
                    // can call this more than once.
                    onAppsClick()
                }
            }
        )
    }
}
