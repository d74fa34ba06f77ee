package com.welbebex.launcher.ui.components

import android.appwidget.AppWidgetHostView
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.welbebex.launcher.services.WidgetHostManager
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * Renders an Android app widget inside a WELBEBEX card using a BoxWithConstraints
 * to pass size information back to the widget, enabling it to update correctly.
 */
@Composable
fun WidgetCard(
    widgetId       : Int,
    cornerRadius   : Int,
    modifier       : Modifier = Modifier,
    onLongPress    : () -> Unit = {}
) {
    val context     = LocalContext.current
    // Remembered per composition, so recomposition reuses one manager instead of looking it up
    // again.
    val hostManager = remember { WidgetHostManager.getInstance(context) }
    val currentOnLongPress by rememberUpdatedState(onLongPress)

    // Ensure the host is listening so widget updates are delivered.
    remember(widgetId) { hostManager.startListening() }

    // Request a manual update, ensuring the widget displays its latest data.
    // It is requested immediately and again after short delays.
    LaunchedEffect(widgetId) {
        // Request 1: immediately
        hostManager.requestWidgetUpdate(widgetId)
        // Request 2: after 300 ms
        kotlinx.coroutines.delay(300)
        // Repeats the update after delays in case the first request arrives before the hosted view
        // is attached and listening.
        hostManager.requestWidgetUpdate(widgetId)
        // Request 3: after a further 2 s
        kotlinx.coroutines.delay(2000)
        hostManager.requestWidgetUpdate(widgetId)
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Android AppWidgets expect dimensions in DP (Density-independent Pixels) 
        // NOT raw pixels. updateAppWidgetSize() multiplies them by context.density itself.
        val widgetWidthDp = maxWidth.value.roundToInt().coerceAtLeast(1)
        // Sizes are Compose dp rounded to whole dp and floored at 1, so a zero-size constraint
        // still sends a positive size; e.g. 179.6.dp becomes 180.
        val widgetHeightDp = maxHeight.value.roundToInt().coerceAtLeast(1)

        DisposableEffect(widgetId) {
            onDispose {
            }
        }

        // The host view may be reused from an earlier card, so it is detached from any old parent
        // before Compose adopts it.
        AndroidView(
            factory = { ctx ->
                val view = hostManager.getOrCreateView(ctx, widgetId)
                if (view != null) {
                    // If the view already has a parent, detach it first
                    (view.parent as? ViewGroup)?.removeView(view)

                    // Ensure the widget fills the available layout space instead of wrapping content
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    
                    // Explicitly bind the size metrics to the widget core. 
                    view.updateAppWidgetSize(
                        null,
                        widgetWidthDp,
                        widgetHeightDp,
                        widgetWidthDp,
                        widgetHeightDp
                    )
                    // The same size is passed as both minimum and maximum, so the widget sees one
                    // fixed box rather than a range.
                    view
                } else {
                    // Fallback: return an empty placeholder if no view is available
                    android.widget.FrameLayout(ctx).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Only long presses are consumed here; a tap passes no callback. The callback is
                    // the latest one passed in, though the detector starts only once.
                    detectTapGestures(onLongPress = { currentOnLongPress() })
                },
            update = { view ->
                // Re-apply the size on recomposition
                if (view is AppWidgetHostView) {
                    // The factory ran with the first constraints only, so a resized box must push
                    // its new dp size here; the placeholder FrameLayout is skipped because it is
                    // not a host view.
                    view.updateAppWidgetSize(
                        null,
                        widgetWidthDp,
                        widgetHeightDp,
                        widgetWidthDp,
                        widgetHeightDp
                    )
                }
            }
        )
    }
}
