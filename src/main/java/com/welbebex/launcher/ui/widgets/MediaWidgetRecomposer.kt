/*
 * Captures every argument of one mediaWidget call, so that a Composer can run that call again
 * later with exactly the same values.
 */
package com.welbebex.launcher.ui.widgets

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function2

class MediaWidgetRecomposer(
    private val modifier: Modifier,
    private val index: Int,
    private val enabled: Boolean,
    private val primary: Long,
    private val secondary: Long,
    private val changed: Int,
    private val changed1: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The Composer and force value given by the caller go after the captured arguments, in the
     * order mediaWidget takes them.
     */
    override fun invoke(composer: Composer, force: Int) {
        return mediaWidget(modifier, index, enabled, primary, secondary, changed, changed1, composer, force)
    }
}
