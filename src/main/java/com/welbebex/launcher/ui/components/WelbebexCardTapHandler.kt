/*
 * Routes a card's tap, long press and, when allowed, double tap to their own callbacks, adding
 * haptic feedback to the first two.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * In both the tap and the long-press lambdas, the haptic call runs before the user callback, so
 * the feedback comes first.
 */
internal class WelbebexCardTapHandler(
    private val enableDoubleTap: Boolean,
    private val onDoubleClick: () -> Unit,
    private val haptic: HapticFeedback,
    private val onLongPress: () -> Unit,
    private val onClick: () -> Unit
) : PointerInputEventHandler {
  /**
   * When onDoubleTap is null, detectTapGestures does not wait to see whether a second tap follows,
   * so single taps fire sooner and a quick second tap counts as another plain tap.
   */
  override suspend fun PointerInputScope.invoke() {
    // Double tap is only detected when enabled; long press and tap give haptic feedback
    detectTapGestures(
        onDoubleTap = if (enableDoubleTap) { { onDoubleClick() } } else null,
        onLongPress = {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress);
            onLongPress();
        },
        onTap = {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove);
            onClick();
        }
    );
  }
}
