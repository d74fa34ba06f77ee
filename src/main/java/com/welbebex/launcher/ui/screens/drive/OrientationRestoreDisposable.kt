package com.welbebex.launcher.ui.screens.drive

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * DisposableEffect result that restores the original orientation and shows the system bars again
 * when the driving screen is exited.
 */
class OrientationRestoreDisposable(
    private val activity: Activity?,
    private val originalOrientation: Int,
    private val windowInsetsController: WindowInsetsControllerCompat?
) : DisposableEffectResult {
    /**
     * Both steps run independently; a null activity still lets the system bars be shown.
     */
    override fun dispose() {
        // Restores whatever orientation was captured before the driving screen locked it.
        activity?.requestedOrientation = originalOrientation
        windowInsetsController?.show(WindowInsetsCompat.Type.systemBars())
    }
}
