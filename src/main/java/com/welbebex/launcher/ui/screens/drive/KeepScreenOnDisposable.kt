package com.welbebex.launcher.ui.screens.drive

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffect result that clears FLAG_KEEP_SCREEN_ON when the driving screen is exited.
 */
class KeepScreenOnDisposable(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        // Null activity or window makes this a no-op rather than a crash.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
