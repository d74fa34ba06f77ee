package com.welbebex.launcher.ui.screens.drive

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffect result that resets brightness to system default when the driving screen is exited.
 * -1f tells Android to use the system brightness setting.
 */
class BrightnessResetDisposable(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        // Window attributes must be reassigned for the brightness change to take effect.
        val params = activity?.window?.attributes
        if (params != null) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            activity?.window?.attributes = params
        }
    }
}
