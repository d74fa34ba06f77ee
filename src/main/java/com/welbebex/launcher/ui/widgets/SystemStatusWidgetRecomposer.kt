/*
 * Captures every argument of one systemStatusWidget call, including its click callback, so that a
 * Composer can run that call again later with exactly the same values.
 */
package com.welbebex.launcher.ui.widgets

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function2

class SystemStatusWidgetRecomposer(
    private val context: Context,
    private val modifier: Modifier,
    private val color: Long,
    private val dimension: Float,
    private val enabled: Boolean,
    private val active: Boolean,
    private val onClick: () -> Unit,
    private val changed: Int,
    private val changed1: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming Composer and force value are appended after the captured arguments, in the
     * order systemStatusWidget takes them.
     */
    override fun invoke(composer: Composer, force: Int) {
        return systemStatusWidget(context, modifier, color, dimension, enabled, active, onClick, changed, changed1, composer, force)
    }
}
