/*
 * Animates the pager to the given page index; suspends until the scroll ends.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page)
}
