/*
 * Runs onPrevious once per tap that detectTapGestures reports; with no double-tap or long-press
 * callback supplied, a tap is the only gesture it handles.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class WelbebexCardPreviousTapHandler(
    private val onPrevious: () -> Unit
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    detectTapGestures(onTap = { onPrevious() });
  }
}
