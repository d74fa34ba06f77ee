/*
 * Lays out the home-screen card grid by turning each card's column, row and span into absolute dp
 * offsets, using a cell size taken from the available width. The state holders passed in are
 * shared with the caller and carry gesture progress between recompositions. Drag callbacks add
 * pixel deltas to dragOffsetX/Y and write the snapped target into dropCol/dropRow, which the drop
 * ghost reads. The resize handlers feed resizePreviewSpanX/Y, which the resize ghost reads. When a
 * drag ends or a card is removed, cardList is rebuilt from the resolveMove and settleCards results
 * and then persisted through viewModel.saveLayout.
 */
package com.welbebex.launcher.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.zIndex
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.services.TrackInfo
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTheme
import kotlin.math.roundToInt

/**
 * Draws the visual grid contents inside HomeScreen: resize preview ghost,
 * drag drop-indicator ghost, the cards themselves (key-ed by id), and the
 * resize handles shown for each card while in edit mode.
 *
 * The card callbacks are remembered so RenderDynamicCard receives stable references.
 */
@Composable
internal fun HomeScreenGridContent(
    gridCols: Int,
    cellHeight: Dp,
    cardList: SnapshotStateList<CardConfig>,
    resizingCard: MutableState<CardConfig?>,
    resizePreviewSpanX: MutableState<Int?>,
    resizePreviewSpanY: MutableState<Int?>,
    draggingCard: MutableState<CardConfig?>,
    dropCol: MutableIntState,
    dropRow: MutableIntState,
    viewModel: HomeViewModel,
    context: Context,
    onAppsClick: () -> Unit,
    haptics: HapticFeedback,
    isEditMode: MutableState<Boolean>,
    dragOffsetX: MutableFloatState,
    dragOffsetY: MutableFloatState,
    currentTrack: State<TrackInfo>,
    isPlaying: State<Boolean>,
    editingSwipesForIndex: MutableState<Int?>,
    resizeDragX: MutableFloatState,
    resizeDragY: MutableFloatState,
) {
    // BoxWithConstraints exposes maxWidth, so the column width follows the space this grid is
    // actually given.
    BoxWithConstraints {
        // Columns split the width evenly, while rows use the fixed cellHeight; for example, 360.dp
        // across 4 columns gives cells 90.dp wide.
        val cellW = maxWidth / gridCols
        // Pixel sizes are needed because drag and resize deltas arrive in pixels and are converted
        // to cells by dividing by these values.
        val cellWPx = with(LocalDensity.current) { cellW.toPx() }
        val cellHPx = with(LocalDensity.current) { cellHeight.toPx() }

        // Resize Preview Ghost
        resizingCard.value?.let { resizingItem ->
            val pcs = resizePreviewSpanX.value ?: resizingItem.gridSpanX
            // A null preview span means no resize delta has been reported yet, so the card's
            // current span is shown instead.
            val prs = resizePreviewSpanY.value ?: resizingItem.gridSpanY
            // The 4.dp offset and the 8.dp taken off the size match the inset used for real cards,
            // so the ghost lines up with the card outline; zIndex 9 draws it above the drop ghost.
            Box(
                modifier = Modifier
                    .absoluteOffset(
                        x = (resizingItem.gridCol * cellW) + 4.dp,
                        y = (resizingItem.gridRow * cellHeight) + 4.dp
                    )
                    .width((pcs * cellW) - 8.dp)
                    .height((prs * cellHeight) - 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(WelbebexTheme.colors.primary.copy(alpha = 0.2f))
                    .border(2.dp, WelbebexTheme.colors.primary, RoundedCornerShape(8.dp))
                    .zIndex(9f),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                // Shows the spans being previewed, for example "3 x 2" for three columns by two
                // rows.
                Text(
                    text = "${pcs} x ${prs}",
                    color = WelbebexTheme.colors.primary,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                )
            }
        }

        // Drop Indicator Ghost
        if (draggingCard.value != null && dropCol.intValue >= 0 && dropRow.intValue >= 0) {
            // The condition above has just checked this value for null, so it is read again here
            // as non-null.
            val dCard = draggingCard.value!!
            // A resolveMove result of null marks the target as unusable; it is checked against a
            // snapshot copy of cardList so the live list is not touched.
            val canDrop = resolveMove(
                moving = dCard,
                targetCol = dropCol.intValue,
                targetRow = dropRow.intValue,
                all = cardList.toList()
            ) != null
            // The ghost uses the primary color where the card can land and red where resolveMove
            // rejects the move.
            val ghostColor = if (canDrop) WelbebexTheme.colors.primary else WelbebexColors.red
            Box(
                modifier = Modifier
                    .absoluteOffset(
                        x = (dropCol.intValue * cellW) + 4.dp,
                        y = (dropRow.intValue * cellHeight) + 4.dp
                    )
                    .width((dCard.gridSpanX * cellW) - 8.dp)
                    .height((dCard.gridSpanY * cellHeight) - 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(ghostColor.copy(alpha = 0.18f))
                    .border(1.5.dp, ghostColor.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                    .zIndex(8f)
            )
        }

        // Visible Cards
        val visibleCards = cardList.filter { it.isVisible }
        // Hidden cards are skipped for drawing, but they stay in cardList and still count when
        // moves are resolved and cards are settled.
        visibleCards.forEach { card ->
            key(card.id) {
                // The index is the card's position in the full cardList, not among the visible
                // cards, so it can be used directly to index that list.
                val idx = cardList.indexOf(card)
                val isEdit = isEditMode.value
                val isDrag = draggingCard.value == card
                // Only the card being dragged gets the live offset; every other card receives 0f
                // and stays in place.
                val dragOffX = if (draggingCard.value == card) dragOffsetX.floatValue else 0f
                val dragOffY = if (draggingCard.value == card) dragOffsetY.floatValue else 0f

                // Current playback state
                val info = currentTrack.value
                val isMusicPlaying = isPlaying.value

                // Remembered callbacks
                val onRemove = remember(card, cardList, viewModel) {
                    {
                        // The card is looked up by id when the callback runs rather than through a
                        // captured index, because the list may have been reordered since this
                        // callback was remembered.
                        val ci = cardList.indexOfFirst { it.id == card.id }
                        if (ci >= 0) {
                            cardList.removeAt(ci)
                            // After a removal the remaining cards are passed through settleCards,
                            // and the list contents are replaced in place so the same
                            // SnapshotStateList instance stays shared.
                            val settled = settleCards(cardList.toList())
                            cardList.clear()
                            cardList.addAll(settled)
                            viewModel.saveLayout()
                        }
                    }
                }
                // Re-created whenever the card's index changes, so the swipe editor opens for the
                // card's current position.
                val onEditSwipes = remember(idx) { { editingSwipesForIndex.value = idx } }
                val onDragStart = remember(card) {
                    {
                        // Offsets are reset here because onDrag adds to them; any value left over
                        // from a previous drag would shift the new drop target.
                        draggingCard.value = card
                        dragOffsetX.floatValue = 0f
                        dragOffsetY.floatValue = 0f
                    }
                }
                val onDrag = remember(card, cellWPx, cellHPx) {
                    { dx: Float, dy: Float ->
                        dragOffsetX.floatValue += dx
                        dragOffsetY.floatValue += dy
                        // The expression is the card's centre in pixels, converted back to its
                        // left column, which simplifies to gridCol + offset / cellWPx rounded. For
                        // example, gridCol 1 with an offset of 130px on 100px cells gives 2.3,
                        // which rounds to 2. The result is then clamped so a card with span 2 on a
                        // 4-column grid starts no further right than column 2.
                        val nCol = ((card.gridCol * cellWPx + dragOffsetX.floatValue + card.gridSpanX * cellWPx / 2f) / cellWPx - card.gridSpanX / 2f).roundToInt()
                            .coerceIn(0, gridCols - card.gridSpanX)
                        // Rows are worked out the same way but clamped to 0..100, since the grid
                        // has no fixed row count here.
                        val nRow = ((card.gridRow * cellHPx + dragOffsetY.floatValue + card.gridSpanY * cellHPx / 2f) / cellHPx - card.gridSpanY / 2f).roundToInt()
                            .coerceIn(0, 100)
                        dropCol.intValue = nCol
                        dropRow.intValue = nRow
                    }
                }
                // draggingCard is read when the callback runs instead of being captured, so a
                // single callback serves whichever card is being dragged.
                val onDragEnd = remember(cardList, viewModel) {
                    {
                        draggingCard.value?.let { dc ->
                            var resolved = resolveMove(dc, dropCol.intValue, dropRow.intValue, cardList.toList())
                            // If the target cell is rejected, the move is tried again at the
                            // card's own position; if that fails as well, cardList is left
                            // unchanged.
                            if (resolved == null) resolved = resolveMove(dc, dc.gridCol, dc.gridRow, cardList.toList())
                            if (resolved != null) {
                                cardList.clear()
                                cardList.addAll(settleCards(resolved))
                                viewModel.saveLayout()
                            }
                        }
                        // This runs whether or not a move was applied, and it hides the drop ghost
                        // and the drag offsets.
                        draggingCard.value = null
                    }
                }
                // This callback takes the bounds offset and does nothing with it.
                val onBoundsChanged = remember { { _: androidx.compose.ui.geometry.Offset -> } }
                // The long press gives haptic feedback and then opens swipe editing for this
                // card's index, the same as onEditSwipes.
                val onLongPress = remember(idx, haptics) {
                    {
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        editingSwipesForIndex.value = idx
                    }
                }
                // The entry is replaced by id and then saved; an update whose id is no longer in
                // cardList is ignored.
                val onUpdate = remember(cardList, viewModel) {
                    { u: CardConfig ->
                        val idx2 = cardList.indexOfFirst { it.id == u.id }
                        if (idx2 >= 0) {
                            cardList[idx2] = u
                            viewModel.saveLayout()
                        }
                    }
                }

                // The card is placed at its cell origin with a 4.dp inset and spans its columns
                // minus 8.dp; its height is not constrained here.
                Box(
                    modifier = Modifier
                        .absoluteOffset(
                            x = (card.gridCol * cellW) + 4.dp,
                            y = (card.gridRow * cellHeight) + 4.dp
                        )
                        .width((card.gridSpanX * cellW) - 8.dp),
                    contentAlignment = androidx.compose.ui.Alignment.TopStart
                ) {
                    // Each callback passed here is remembered, so RenderDynamicCard receives the
                    // same references across recompositions until one of their keys changes.
                    RenderDynamicCard(
                        context = context,
                        config = card,
                        index = idx,
                        isEditMode = isEdit,
                        isDragging = isDrag,
                        dragOffsetX = dragOffX,
                        dragOffsetY = dragOffY,
                        trackInfo = info,
                        isPlaying = isMusicPlaying,
                        onAppsClick = onAppsClick,
                        onDelete = onRemove,
                        onEditSwipes = onEditSwipes,
                        onDragStart = onDragStart,
                        onDrag = onDrag,
                        onDragEnd = onDragEnd,
                        onBoundsChanged = onBoundsChanged,
                        onLongPress = onLongPress,
                        onConfigChanged = onUpdate,
                    )
                }
            }

            // Resize handles (edit mode, non-dragging only)
            if (isEditMode.value && draggingCard.value == null) {
                // Width handle (right edge)
                val handleW = remember(card, cardList, viewModel, cellWPx) {
                    // The handler is recreated when the card, the list, the view model or the cell
                    // width changes, so it never uses an outdated pixel size.
                    ResizeWidthHandler(card, resizingCard, resizeDragX, cardList, card, viewModel, resizePreviewSpanX, cellWPx, gridCols)
                }
                // The width handle sits 20.dp to 4.dp inside the card's right cell boundary, is
                // inset 10.dp from the top and bottom, and uses zIndex 11 to stay above both
                // ghosts. Its pointerInput is keyed on the id with "_w" and on the handler, so the
                // gesture restarts when the handler changes.
                Box(
                    modifier = Modifier
                        .absoluteOffset(
                            x = (cellW * (card.gridCol + card.gridSpanX)) - 20.dp,
                            y = (cellHeight * card.gridRow) + 10.dp
                        )
                        .width(16.dp)
                        .height((cellHeight * card.gridSpanY) - 20.dp)
                        .background(WelbebexColors.orange.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                        .zIndex(11f)
                        .pointerInput(card.id + "_w", handleW)
                )
                // Height handle (bottom edge)
                val handleH = remember(card, cardList, viewModel, cellHPx) {
                    // The height handler is recreated on the same terms as the width handler, but
                    // keyed to the cell height.
                    ResizeHeightHandler(card, resizingCard, resizeDragY, cardList, card, viewModel, resizePreviewSpanY, cellHPx)
                }
                // The height handle mirrors the width handle along the bottom edge: it is inset
                // 10.dp at each side and sits 20.dp to 4.dp above the card's bottom cell boundary.
                Box(
                    modifier = Modifier
                        .absoluteOffset(
                            x = (cellW * card.gridCol) + 10.dp,
                            y = (cellHeight * (card.gridRow + card.gridSpanY)) - 20.dp
                        )
                        .width((cellW * card.gridSpanX) - 20.dp)
                        .height(16.dp)
                        .background(WelbebexColors.blue.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                        .zIndex(11f)
                        .pointerInput(card.id + "_h", handleH)
                )
            }
        }
    }
}
