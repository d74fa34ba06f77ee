/*
 * Holds a snapshot of every argument needed to draw one card and, when called with a Composer and
 * an int, hands them all back to recomposeWelbebexCard so the card is drawn again with the same
 * inputs. The class does no work of its own, and all 32 fields are vals set once at construction.
 * Being a Function2 of Composer and Int lets it be passed wherever such a callback is expected.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The four changed values are stored as given and never read or altered here; they only travel
 * through to recomposeWelbebexCard.
 */
class WelbebexCardRecomposer(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Long,
    val onClick: () -> Unit,
    val modifier: Modifier,
    val index: Int,
    val cornerRadius: Float,
    val leftSwipe: SwipeAction,
    val rightSwipe: SwipeAction,
    val upSwipe: SwipeAction,
    val downSwipe: SwipeAction,
    val swipeThreshold: Float,
    val count: Int,
    val onLongPress: () -> Unit,
    val onDoubleClick: () -> Unit,
    val enableDoubleTap: Boolean,
    val background: ImageBitmap?,
    val badgeBitmap: ImageBitmap?,
    val tag: String?,
    val label: String?,
    val enabled: Boolean,
    val onPlay: () -> Unit,
    val onPrevious: () -> Unit,
    val onNext: () -> Unit,
    val extras: Map<String, Any?>,
    val contentDescription: String?,
    val secondaryText: String?,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int
) : Function2<Composer?, Int, Unit> {
  /**
   * Called with a Composer and an int; forwards all captured fields plus both arguments, so field
   * order must match recomposeWelbebexCard's parameter order exactly.
   */
  override fun invoke(composer: Composer?, force: Int) {
    // Composer and force are appended after changed3, and force is passed on as received, not
    // merged with the stored changed values.
    recomposeWelbebexCard(title, subtitle, icon, color,
        onClick, modifier, index, cornerRadius,
        leftSwipe, rightSwipe, upSwipe, downSwipe,
        swipeThreshold, count, onLongPress, onDoubleClick,
        enableDoubleTap, background, badgeBitmap, tag,
        label, enabled, onPlay, onPrevious,
        onNext, extras, contentDescription, secondaryText,
        changed, changed1, changed2, changed3, composer, force);
  }
}
