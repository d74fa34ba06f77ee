/*
 * Animates the pager one page past its current page; suspends until the scroll ends.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
