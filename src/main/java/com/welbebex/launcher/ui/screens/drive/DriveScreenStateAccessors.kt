/*
 * Wraps Compose state holders in plain getter and setter functions. Each one reads or writes the
 * holder's value property directly and adds no logic of its own. The file also defines a
 * disposable effect that mirrors a Boolean state onto the window's keep-screen-on flag. That
 * effect reads the toggle once each time it runs, and its dispose callback clears the flag.
 */
package com.welbebex.launcher.ui.screens.drive

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welbebex.launcher.services.TrackInfo

// --- State accessors used by DriveScreen ---
private fun getKeepScreenOn(s: MutableState<Boolean>): Boolean = s.value

private fun setKeepScreenOn(s: MutableState<Boolean>, value: Boolean) { s.value = value }

private fun getBrightness(s: MutableFloatState): Float = s.floatValue

private fun setBrightness(s: MutableFloatState, value: Float) { s.floatValue = value }

private fun getShowDisplayControls(s: MutableState<Boolean>): Boolean = s.value

private fun setShowDisplayControls(s: MutableState<Boolean>, value: Boolean) { s.value = value }

private fun getTapCount(s: MutableIntState): Int = s.intValue

private fun setTapCount(s: MutableIntState, value: Int) { s.intValue = value }

private fun getLastTapTime(s: MutableLongState): Long = s.longValue

private fun setLastTapTime(s: MutableLongState, value: Long) { s.longValue = value }

// --- Keep-screen-on effect ---
// Sets or clears FLAG_KEEP_SCREEN_ON on the activity window to match the toggle.
private fun DisposableEffectScope.keepScreenOnEffect(
    activity: Activity?,
    keepScreenOn: MutableState<Boolean>,
): DisposableEffectResult {
    // The toggle is read once here, so the flag only changes when the effect runs again.
    if (getKeepScreenOn(keepScreenOn)) {
        // The safe calls make a null activity or window a silent no-op.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    // Disposal clears the flag even when the toggle was false. A later run re-adds the flag if the
    // toggle is still true.
    return onDispose {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

private fun getTrackInfo(s: State<TrackInfo>): TrackInfo = s.value

private fun getIsPlaying(s: State<Boolean>): Boolean = s.value

private fun getBatteryLevel(s: MutableIntState): Int = s.intValue

private fun setBatteryLevel(s: MutableIntState, value: Int) { s.intValue = value }

private fun getCurrentTime(s: MutableState<String>): String = s.value

private fun setCurrentTime(s: MutableState<String>, value: String) { s.value = value }

/**
 * These accessors are internal rather than private, so they are visible to the rest of the module.
 */
internal fun getRightPanelState(s: MutableState<RightPanelState>): RightPanelState = s.value

internal fun setRightPanelState(s: MutableState<RightPanelState>, value: RightPanelState) { s.value = value }

/**
 * The float is read and written as is, with no clamping or reset here.
 */
internal fun getDragAmountAccumulator(s: MutableFloatState): Float = s.floatValue

internal fun setDragAmountAccumulator(s: MutableFloatState, value: Float) { s.floatValue = value }

/**
 * These take read-only State, so this file offers no setters for the weights.
 */
private fun getMediaWeight(s: State<Float>): Float = s.value
private fun getObdWeight(s: State<Float>): Float = s.value
