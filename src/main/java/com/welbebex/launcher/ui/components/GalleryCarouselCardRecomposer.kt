/*
 * Holds one gallery carousel card's arguments as a (Composer, Int) function, so each call
 * re-renders galleryCarouselCardContent with those same values.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class GalleryCarouselCardRecomposer(
    private val modifier: Modifier,
    private val value: Long,
    private val title: String,
    private val subtitle: String,
    private val index: Int,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Only composer and changed come from the caller; changedFlags and defaultFlags stay as
     * captured at construction, and both masks pass through unchanged.
     */
    override fun invoke(composer: Composer, changed: Int) {
        galleryCarouselCardContent(
            modifier,
            value,
            title,
            subtitle,
            index,
            onClick,
            onLongClick,
            changedFlags,
            defaultFlags,
            composer,
            changed
        )
    }
}
