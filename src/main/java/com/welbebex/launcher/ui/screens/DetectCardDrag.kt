package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Reports drag deltas in pixels as (x, y) to the caller.
 */
suspend fun PointerInputScope.detectCardDrag(
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onDrag: (Float, Float) -> Unit
) {
    // Each change is consumed so parent scroll or gesture handlers do not also act on the card
    // drag.
    detectDragGestures(
        onDragStart = { onDragStart() },
        onDragEnd = { onDragEnd() },
        // A cancelled drag is finished the same way as a completed one
        onDragCancel = { onDragEnd() },
        onDrag = { change, dragAmount ->
            change.consume()
            onDrag(dragAmount.x, dragAmount.y)
        }
    )
}
