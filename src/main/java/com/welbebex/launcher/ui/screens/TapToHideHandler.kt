/*
 * A single stateless shared handler that calls AlazSignature.hide() on each tap.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.welbebex.launcher.util.AlazSignature

internal object TapToHideHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Long presses and double taps are not handled.
        detectTapGestures(onTap = { AlazSignature.hide() })
    }
}
