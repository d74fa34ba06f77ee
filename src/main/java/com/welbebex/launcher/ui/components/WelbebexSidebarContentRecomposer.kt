/*
 * Captures the arguments for drawing the sidebar content and, when called with a Composer and an
 * int, replays them into recomposeWelbebexSidebarContent. It keeps eleven fixed, parameterless
 * click slots numbered 0 to 10, a badge map and a long-press callback that receives the pressed
 * WelbebexSidebarItem. Every field is a val set once at construction.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class WelbebexSidebarContentRecomposer(
    val modifier: Modifier,
    val expandedIds: Set<String>,
    val expanded: Boolean,
    val onItemClick0: () -> Unit,
    val onItemClick1: () -> Unit,
    val onItemClick2: () -> Unit,
    val onItemClick3: () -> Unit,
    val onItemClick4: () -> Unit,
    val onItemClick5: () -> Unit,
    val onItemClick6: () -> Unit,
    val onItemClick7: () -> Unit,
    val onItemClick8: () -> Unit,
    val onItemClick9: () -> Unit,
    val onItemClick10: () -> Unit,
    val badges: Map<String, Int>,
    val onItemLongPress: (WelbebexSidebarItem) -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int
) : Function2<Composer?, Int, Unit> {
  /**
   * Forwards fields in declaration order to recomposeWelbebexSidebarContent; the three changed values
   * pass through untouched.
   */
  override fun invoke(composer: Composer?, force: Int) {
    // The callee receives nineteen stored values followed by composer and force, so its parameter
    // list has twenty-one entries in this exact order.
    recomposeWelbebexSidebarContent(modifier, expandedIds,
        expanded, onItemClick0, onItemClick1, onItemClick2,
        onItemClick3, onItemClick4, onItemClick5, onItemClick6,
        onItemClick7, onItemClick8, onItemClick9, onItemClick10,
        badges, onItemLongPress, changed, changed1, changed2, composer, force);
  }
}
