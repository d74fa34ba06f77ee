/*
 * Turns horizontal dragging into one-step changes of the shared RightPanelState. Each pressed
 * event adds its x movement to a float accumulator owned by the caller. Once the total passes 120
 * pixels in either direction, the accumulator is zeroed, the panel moves one state and the change
 * is consumed. For example, drags of -50, -50 and -30 reach -130, which moves MEDIA_ONLY to
 * SHARED.
 */
package com.welbebex.launcher.ui.screens.drive

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Horizontal drag on the media controls cycles the right panel:
 * swipe left MEDIA_ONLY → SHARED → OBD_ONLY, swipe right OBD_ONLY → SHARED → MEDIA_ONLY.
 */
private class MediaControlsDragHandler(
    private val dragAmountAccumulator: MutableFloatState,
    private val rightPanelState: MutableState<RightPanelState>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                // The Initial pass lets this handler consume a qualifying swipe before child
                // controls see it.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val dragEvent = event.changes.firstOrNull()
                if (dragEvent != null && dragEvent.pressed) {
                    val dragAmount = dragEvent.position.x - dragEvent.previousPosition.x
                    dragAmountAccumulator.floatValue += dragAmount
                    val dragThreshold = 120f
                    if (dragAmountAccumulator.floatValue < -dragThreshold) {
                        dragAmountAccumulator.floatValue = 0f
                        // End states are left alone, so swiping left again at OBD_ONLY only zeroes
                        // the total.
                        when {
                            rightPanelState.value == RightPanelState.MEDIA_ONLY ->
                                rightPanelState.value = RightPanelState.SHARED
                            rightPanelState.value == RightPanelState.SHARED ->
                                rightPanelState.value = RightPanelState.OBD_ONLY
                        }
                        dragEvent.consume()
                    } else if (dragAmountAccumulator.floatValue > dragThreshold) {
                        dragAmountAccumulator.floatValue = 0f
                        when {
                            rightPanelState.value == RightPanelState.OBD_ONLY ->
                                rightPanelState.value = RightPanelState.SHARED
                            rightPanelState.value == RightPanelState.SHARED ->
                                rightPanelState.value = RightPanelState.MEDIA_ONLY
                        }
                        dragEvent.consume()
                    }
                } else {
                    // Zeroing when nothing is pressed keeps a partial drag from carrying into the
                    // next gesture.
                    dragAmountAccumulator.floatValue = 0f
                }
            }
        }
    }
}
