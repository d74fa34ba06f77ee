/*
 * Draws twelve equal-width bars along the bottom of the space it is given, each driven by its own
 * endless animation. The isPlaying flag only decides whether a bar takes its animated height or a
 * fixed flat one.
 */
package com.welbebex.launcher.ui.screens.drive

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.ui.theme.WelbebexTheme

/**
 * Bars that rise and fall while music plays and lie flat while it is paused.
 */
@Composable
fun AudioVisualizer(isPlaying: Boolean) {
    // One transition hosts all twelve animations, and it keeps running while paused; only the
    // height chosen below ignores it.
    val transition = rememberInfiniteTransition(label = "visualizer")
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // Periods come from 300 + (i × 137) mod 400 ms, so they stay within 300–699 ms. For
        // example, bar 0 gets 300, bar 1 gets 437, bar 2 gets 574, bar 3 gets 311 and bar 4 gets
        // 448.
        repeat(12) { i ->
            // Each bar has its own period, so the bars move out of step.
            val level by transition.animateFloat(
                initialValue = 0.15f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(300 + (i * 137) % 400), RepeatMode.Reverse),
                label = "bar$i"
            )
            // Heights are fractions of the row: between 15% and 100% while playing, and a constant
            // 5% while paused.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(if (isPlaying) level else 0.05f)
                    .background(WelbebexTheme.colors.primary.copy(alpha = 0.7f), RoundedCornerShape(2.dp))
            )
        }
    }
}
