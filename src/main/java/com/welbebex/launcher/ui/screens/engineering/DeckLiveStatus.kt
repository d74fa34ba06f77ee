/*
 * Two display strings for deck status, each with a default text.
 */
package com.welbebex.launcher.ui.screens.engineering

data class DeckLiveStatus(
    val hardwareStats: String = "POLLING...",
    val iconPackName: String = "SYSTEM"
)
