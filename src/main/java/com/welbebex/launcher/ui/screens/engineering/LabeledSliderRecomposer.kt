/*
 * Keeps every argument of one labeled slider call as fields, so the call can be replayed later as
 * a (Composer?, Int) function.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.runtime.Composer
import kotlin.ranges.ClosedFloatingPointRange

// Re-invokes the slider composable with its captured arguments when its scope recomposes.
class LabeledSliderRecomposer(
    val label: String,
    val value: Float,
    val range: ClosedFloatingPointRange<Float>,
    val color: Long,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
    val onValueChange: (Float) -> Unit,
    val count: Int,
    val index: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(composer: Composer?, changed: Int) {
        // Passes the stored arguments in declared order, then the composer and changed value
        // received here, to recomposeLabeledSlider.
        recomposeLabeledSlider(
            label,
            value,
            range,
            color,
            onClick,
            onLongClick,
            onValueChange,
            count,
            index,
            composer,
            changed,
        )
    }
}
