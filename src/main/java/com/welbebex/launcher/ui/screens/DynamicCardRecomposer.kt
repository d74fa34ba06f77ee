/*
 * Captures every argument of one dynamic card render so that call can be replayed later. An
 * instance is a Function2 taking a Composer and an Int, and invoking it passes the stored values
 * to renderDynamicCardLambda, unchanged and in constructor order. Every field is a read-only val,
 * so each invocation renders from the same captured values.
 */
package com.welbebex.launcher.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.services.TrackInfo

/**
 * The three change masks and defaultFlags are stored as given and forwarded untouched, so their
 * bit meaning is whatever renderDynamicCardLambda expects.
 */
class DynamicCardRecomposer(
    val context: Context,
    val config: CardConfig,
    val index: Int,
    val mediaIsPlaying: Boolean,
    val fileListExpanded: Boolean,
    val widthDp: Float,
    val heightDp: Float,
    val isPreviewMode: Boolean,
    val activeTrackInfo: TrackInfo,
    val locationActive: Boolean,
    val onOpenOptions: () -> Unit,
    val onOpenGallery: () -> Unit,
    val onMediaAction: () -> Unit,
    val onClearNotifications: () -> Unit,
    val onHazard: () -> Unit,
    val onAnnunciator: () -> Unit,
    val onToggleFlashlight: (Float, Float) -> Unit,
    val onToggleImmersive: () -> Unit,
    val onToggleLocation: (Boolean) -> Unit,
    val onToggleFileList: () -> Unit,
    val onAction: (Any?) -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * composer and force are the composer and the change flags Compose passes on
     * recomposition; both are forwarded last, after the captured change and default masks.
     */
    override fun invoke(composer: Composer, force: Int) {
        // Argument order must match renderDynamicCardLambda's parameter list exactly, because
        // neighbours share types (Float width and height, Int masks, no-argument callbacks) and a
        // swap would still compile.
        renderDynamicCardLambda(
            context,
            config,
            index,
            mediaIsPlaying,
            fileListExpanded,
            widthDp,
            heightDp,
            isPreviewMode,
            activeTrackInfo,
            locationActive,
            onOpenOptions,
            onOpenGallery,
            onMediaAction,
            onClearNotifications,
            onHazard,
            onAnnunciator,
            onToggleFlashlight,
            onToggleImmersive,
            onToggleLocation,
            onToggleFileList,
            onAction,
            changed,
            changed1,
            changed2,
            defaultFlags,
            composer,
            force
        )
    }
}
