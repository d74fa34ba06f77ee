/*
 * A button where a tap runs a main callback, and a drag in one of four directions runs the
 * matching SwipeAction when the finger lifts, but only if the drag is still past a distance
 * threshold. Two pointerInput handlers sit on one Box, and the drag handler writes the remembered
 * drag state that the composition reads back. The composition uses that state to fade the center
 * label, slide and tint a preview of the pending action's label, and hide the edge markers drawn
 * by DirectionIndicator. calculateDirection turns the summed offset into a direction, with a small
 * dead zone near the start.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Tactical button with center tap and swipe actions.
 *
 * Features:
 * - Center tap triggers main action
 * - 4-directional swipe reveals contextual actions
 * - Visual feedback during drag
 * - Haptic feedback on action trigger
 *
 * @param modifier Modifier for the button
 * @param label Center button label
 * @param color Button background color
 * @param centerAction Action on center tap
 * @param upAction Swipe up action
 * @param downAction Swipe down action
 * @param leftAction Swipe left action
 * @param rightAction Swipe right action
 * @param threshold Drag distance needed to trigger a swipe action
 */
@Composable
fun TacticalButton(
    modifier: Modifier = Modifier,
    label: String,
    color: Color = WelbebexColors.orange,
    centerAction: () -> Unit,
    upAction: SwipeAction? = null,
    downAction: SwipeAction? = null,
    leftAction: SwipeAction? = null,
    rightAction: SwipeAction? = null,
    threshold: Dp = 80.dp
) {
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    // Converted on each composition, so the threshold follows screen density: 80.dp at density
    // 2.75 is 220 px.
    val thresholdPx = with(density) { threshold.toPx() }

    // Sum of all pointer deltas since the drag began, in pixels; it is reset to zero on drag
    // start, end and cancel.
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    var isDragging by remember { mutableStateOf(false) }
    // Stays NONE until the offset leaves the 20 px dead zone, and is never set back to NONE during
    // a drag.
    var activeDirection by remember { mutableStateOf(SwipeDirection.NONE) }
    // True only while the current offset is at or beyond the threshold, so dragging back short of
    // it withdraws the pending action.
    var hasPassedThreshold by remember { mutableStateOf(false) }

    // Animation values
    val revealAlpha by animateFloatAsState(
        targetValue = if (isDragging && activeDirection != SwipeDirection.NONE) {
            // Progress uses the larger axis distance over the threshold: an offset of (-60, 30)
            // with a 220 px threshold gives 60 / 220 ≈ 0.27.
            val progress = abs(maxOf(abs(dragOffset.x), abs(dragOffset.y))) / thresholdPx
            // Clamped so dragging past the threshold keeps the reveal at full opacity rather than
            // going over 1.
            progress.coerceIn(0f, 1f)
        } else 0f,
        animationSpec = tween(100),
        label = "revealAlpha"
    )

    // Determine active action
    val activeAction = when (activeDirection) {
        // A direction with no action maps to null, so no preview is drawn and releasing there
        // fires nothing.
        SwipeDirection.UP -> upAction
        SwipeDirection.DOWN -> downAction
        SwipeDirection.LEFT -> leftAction
        SwipeDirection.RIGHT -> rightAction
        SwipeDirection.NONE -> null
    }
    // The drag handler below starts once, so it reads the action of the latest composition.
    val currentActiveAction by rememberUpdatedState(activeAction)

    Box(
        modifier = modifier
            .height(100.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(color)
            .pointerInput(Unit) {
                // Kept in its own pointerInput so that taps and drags are detected independently
                // on the same Box.
                detectTapGestures(
                    onTap = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        centerAction()
                    }
                )
            }
            .pointerInput(Unit) {
                // A drag is only reported once the pointer moves past the touch slop, so a press
                // that barely moves is left to the tap detector.
                detectDragGestures(
                    onDragStart = {
                        isDragging = true
                        dragOffset = Offset.Zero
                        hasPassedThreshold = false
                        activeDirection = SwipeDirection.NONE
                    },
                    onDragEnd = {
                        // Trigger action if threshold was passed
                        val activeAction = currentActiveAction
                        if (hasPassedThreshold && activeAction != null) {
                            // The threshold flag and the direction at release decide the outcome;
                            // after this check, all drag state is cleared for the next gesture.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            activeAction.onTrigger()
                        }
                        isDragging = false
                        dragOffset = Offset.Zero
                        hasPassedThreshold = false
                        activeDirection = SwipeDirection.NONE
                    },
                    onDragCancel = {
                        isDragging = false
                        dragOffset = Offset.Zero
                        hasPassedThreshold = false
                        activeDirection = SwipeDirection.NONE
                    }
                ) { change, dragAmount ->
                    change.consume()
                    // Deltas are added up so that direction and distance are measured from where
                    // the drag started, not from the last event.
                    dragOffset = Offset(
                        dragOffset.x + dragAmount.x,
                        dragOffset.y + dragAmount.y
                    )

                    // Calculate direction based on current offset; keep the last one while undecided
                    val newDirection = calculateDirection(dragOffset)
                    // While the offset sits inside the dead zone, the last chosen direction is
                    // kept, so a drag that returns near the start keeps its label.
                    if (newDirection != SwipeDirection.NONE) {
                        activeDirection = newDirection
                    }

                    // Check if threshold passed
                    val currentDistance = maxOf(abs(dragOffset.x), abs(dragOffset.y))
                    // Distance is the larger of the two axes, not the diagonal: (150, 150) stays
                    // short of a 220 px threshold.
                    val nowPassedThreshold = currentDistance >= thresholdPx

                    // Haptics fire only on the rising edge, giving one pulse each time the
                    // threshold is crossed outward rather than one on every move event.
                    if (nowPassedThreshold && !hasPassedThreshold) {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        hasPassedThreshold = true
                    } else if (!nowPassedThreshold && hasPassedThreshold) {
                        // Clearing the flag here turns the label back to black and makes a release
                        // at this point do nothing.
                        hasPassedThreshold = false
                    }
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Center label (fades when dragging)
        Text(
            text = label.uppercase(),
            style = WelbebexTypography.titleMedium,
            color = WelbebexColors.black,
            modifier = Modifier.alpha(1f - revealAlpha * 0.5f)
        )

        // Action label that appears during swipe
        if (isDragging && activeAction != null) {
            // The preview follows the finger at 30% of the drag, clamped to ±100 px horizontally
            // and ±50 px vertically: a drag of x = 400 gives 120, which is cut to 100.
            Box(
                modifier = Modifier
                    .offset {
                        IntOffset(
                            (dragOffset.x * 0.3f).roundToInt().coerceIn(-100, 100),
                            (dragOffset.y * 0.3f).roundToInt().coerceIn(-50, 50)
                        )
                    }
                    .alpha(revealAlpha),
                contentAlignment = Alignment.Center
            ) {
                // The label turns to the action's own color once the threshold is passed, showing
                // that lifting now will trigger it.
                Text(
                    text = activeAction.label.uppercase(),
                    style = WelbebexTypography.labelLarge,
                    color = if (hasPassedThreshold) activeAction.color else WelbebexColors.black
                )
            }
        }

        // Direction indicators (visible when not dragging)
        if (!isDragging) {
            // Markers appear only for directions that have an action, and all of them hide while a
            // drag is in progress.
            if (upAction != null) {
                DirectionIndicator(
                    modifier = Modifier.align(Alignment.TopCenter),
                    color = upAction.color
                )
            }
            if (downAction != null) {
                DirectionIndicator(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    color = downAction.color
                )
            }
            if (leftAction != null) {
                DirectionIndicator(
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = leftAction.color,
                    horizontal = true
                )
            }
            if (rightAction != null) {
                DirectionIndicator(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    color = rightAction.color,
                    horizontal = true
                )
            }
        }
    }
}

/**
 * Returns NONE while both axes are under 20 px. Otherwise the axis with the larger magnitude wins,
 * and a tie goes to the vertical axis: (30, -30) gives UP, because absX > absY is false and y is
 * negative.
 */
private fun calculateDirection(offset: Offset): SwipeDirection {
    val absX = abs(offset.x)
    val absY = abs(offset.y)

    // Need minimum distance to determine direction
    if (absX < 20f && absY < 20f) return SwipeDirection.NONE

    return when {
        absX > absY -> if (offset.x > 0) SwipeDirection.RIGHT else SwipeDirection.LEFT
        else -> if (offset.y > 0) SwipeDirection.DOWN else SwipeDirection.UP
    }
}

/**
 * Draws a short rounded bar at 60% of the action's alpha. A horizontal marker, used at the left
 * and right edges, is 4 dp wide and 16 dp tall; otherwise the bar is 16 dp wide and 4 dp tall for
 * the top and bottom edges.
 */
@Composable
private fun DirectionIndicator(
    modifier: Modifier = Modifier,
    color: Color,
    horizontal: Boolean = false
) {
    Box(
        modifier = modifier
            .padding(4.dp)
            .then(
                if (horizontal) {
                    // Padding is applied before the size, so the bar sits 4 dp in from the edge it
                    // is aligned to.
                    Modifier
                        .width(4.dp)
                        .height(16.dp)
                } else {
                    Modifier
                        .width(16.dp)
                        .height(4.dp)
                }
            )
            .clip(RoundedCornerShape(2.dp))
            .background(color.copy(alpha = 0.6f))
    )
}
