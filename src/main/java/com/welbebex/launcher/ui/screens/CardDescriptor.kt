package com.welbebex.launcher.ui.screens

import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.CardType

/**
 * Single source-of-truth describing everything that varies between card types.
 */
data class CardDescriptor(
    val type: CardType,
    /** Label shown in the card grid (may contain "\n" for wrap). */
    val gridLabel: String,
    /** Flat-string label used in settings. */
    val settingsLabel: String,
    val accentColor: Color,
    val defaultTitle: String,
    val defaultIconName: String,
    val defaultColorName: String,
    val defaultGridSpanX: Int = 3,
    val defaultGridSpanY: Int = 2
) {
    /** Name shown on the type buttons of the add-card dialog. */
    val displayName: String get() = settingsLabel

    /** Build a fresh CardConfig with the descriptor's defaults. */
    fun buildConfig(): CardConfig = CardConfig(
        type = type,
        title = defaultTitle,
        iconName = defaultIconName,
        colorName = defaultColorName,
        gridSpanX = defaultGridSpanX,
        gridSpanY = defaultGridSpanY
    )
}
