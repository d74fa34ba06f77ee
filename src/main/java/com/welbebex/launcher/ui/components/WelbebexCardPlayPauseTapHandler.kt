/*
 * Sends every tap seen by detectTapGestures to onPlayPause; the handler registers only onTap, so
 * one tap always means exactly one play/pause call.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class WelbebexCardPlayPauseTapHandler(
    private val onPlayPause: () -> Unit
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    detectTapGestures(onTap = { onPlayPause() });
  }
}
