/*
 * Turns a long press into edit mode, with a long-press haptic pulse, by writing the shared
 * edit-mode state.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class EditModeLongPressHandler(
    private val haptics: HapticFeedback,
    private val isEditMode: androidx.compose.runtime.MutableState<Boolean>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Only long presses are handled. The early return means a long press while already in edit
        // mode neither vibrates nor writes the state again.
        detectTapGestures(
            onLongPress = {
                if (isEditMode.value) return@detectTapGestures
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                isEditMode.value = true
            }
        )
    }
}
