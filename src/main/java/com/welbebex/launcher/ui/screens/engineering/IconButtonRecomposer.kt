/*
 * Keeps every argument of one icon button call as fields, so the call can be replayed later as a
 * (Composer?, Int) function.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// Re-invokes the icon button composable with its captured arguments when its scope recomposes.
class IconButtonRecomposer(
    val label: String,
    val icon: ImageVector,
    val enabled: Boolean,
    val onClick: () -> Unit,
    val color: Long,
    val tint: Long,
    val modifier: Modifier,
    val count: Int,
    val index: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(composer: Composer?, changed: Int) {
        // Passes the stored arguments in declared order, then the composer and changed value
        // received here, to recomposeIconButton.
        recomposeIconButton(
            label,
            icon,
            enabled,
            onClick,
            color,
            tint,
            modifier,
            count,
            index,
            composer,
            changed,
        )
    }
}
