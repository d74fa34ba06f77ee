package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.runtime.Composer
import com.welbebex.launcher.data.UserPreferences

/**
 * Captures every argument of the appearance tab content so it can be invoked later as a
 * Composable-style function.
 */
class TabAppearanceRecomposer(
    private val preferences: UserPreferences,
    private val key: String,
    private val onChange: (UserPreferences) -> Unit,
    private val enabled: Boolean,
    private val onSelect: (String) -> Unit,
    private val onReset: () -> Unit,
    private val onEdit: (String) -> Unit,
    private val index: Int,
    private val count: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Forwards the stored arguments plus the composer and its changed flags unchanged to
   * TabAppearanceLambda, in the same order.
   */
  override operator fun invoke(composer: Composer, changed: Int) {
    // The arguments must stay in TabAppearanceLambda's parameter order. The composer and changed
    // go last, so any reorder of that function's parameters has to be mirrored here.
    TabAppearanceLambda(preferences, key, onChange, enabled, onSelect, onReset, onEdit, index,
        count, composer, changed)
  }
}
