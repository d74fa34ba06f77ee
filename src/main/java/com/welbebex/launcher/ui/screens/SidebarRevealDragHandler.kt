/*
 * Shows the sidebar for a while when a horizontal drag step moves away from the edge the sidebar
 * sits on. It passes the visibility flag and the auto-hide job to triggerSidebarReveal.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.welbebex.launcher.data.UserPreferences
import kotlinx.coroutines.CoroutineScope

internal class SidebarRevealDragHandler(
    private val prefs: UserPreferences,
    private val scope: CoroutineScope,
    private val isSidebarTemporarilyVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val autoHideJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDrag = { change, dragAmount ->
                val sidebarDragThreshold = 20f
                val isLeftSide = prefs.sidebarPosition == "LEFT"
                
                // Reveal only when dragging away from the edge the sidebar sits on
                val shouldReveal = (isLeftSide && dragAmount.x > sidebarDragThreshold) ||
                                  (!isLeftSide && dragAmount.x < -sidebarDragThreshold)

                if (shouldReveal) {
                    // Any sidebarPosition other than "LEFT" counts as the right side. The 20 px
                    // threshold applies to each drag step, so a slow drag never reveals the
                    // sidebar, and each qualifying step calls this again.
                    triggerSidebarReveal(prefs, scope, isSidebarTemporarilyVisible, autoHideJob)
                    // Only steps that reveal the sidebar are consumed, so smaller movements stay
                    // unconsumed.
                    change.consume()
                }
            }
        )
    }
}
