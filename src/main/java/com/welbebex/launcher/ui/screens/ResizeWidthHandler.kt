/*
 * Resizes a card's width in grid columns by dragging, in the same way as the height resize. Drag
 * start marks the card and zeroes the horizontal drag total. Each drag step updates a preview
 * span. Drag end writes the span into the card list, runs resolveMove at the card's own cell,
 * replaces the list with the settled result and saves the layout. Cancel clears only the shared
 * marker and the preview.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.welbebex.launcher.data.CardConfig
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

internal class ResizeWidthHandler(
    private val capturedCard: CardConfig,
    private val resizingCard: androidx.compose.runtime.MutableState<CardConfig?>,
    private val resizeDragX: androidx.compose.runtime.MutableFloatState,
    private val cardList: androidx.compose.runtime.snapshots.SnapshotStateList<CardConfig>,
    private val card: CardConfig,
    private val viewModel: HomeViewModel,
    private val resizePreviewSpanX: androidx.compose.runtime.MutableState<Int?>,
    private val cellWidthPx: Float,
    private val gridCols: Int
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The preview is (start width in px + total horizontal drag) / cell width, rounded. For
        // example, span 2, cell 80 px and a drag of +100 give 3.25, which rounds to 3. The upper
        // clamp is gridCols − gridCol, so with 4 columns and the card at column 1 it can be at
        // most 3.
        detectDragGestures(
            onDragStart = {
                resizingCard.value = capturedCard
                resizeDragX.floatValue = 0f
            },
            onDragEnd = {
                val nidx = cardList.indexOfFirst { it.id == card.id }
                if (nidx >= 0) {
                    // The card is found again by id. With no preview, the span of card is kept.
                    cardList[nidx] = cardList[nidx].copy(
                        gridSpanX = resizePreviewSpanX.value ?: card.gridSpanX
                    )
                    // The resized card keeps its cell; cards it covers go below it, then all settle.
                    resolveMove(cardList[nidx], cardList[nidx].gridCol, cardList[nidx].gridRow, cardList.toList())
                        ?.let { cardList.clear(); cardList.addAll(settleCards(it)) }
                    // A null result from resolveMove leaves the resized card in place without
                    // settling, and the layout is still saved.
                    viewModel.saveLayout()
                }
                resizingCard.value = null
                resizePreviewSpanX.value = null
            },
            onDragCancel = {
                resizingCard.value = null
                resizePreviewSpanX.value = null
            },
            onDrag = { change, amt ->
                change.consume()
                resizeDragX.floatValue = resizeDragX.floatValue + amt.x
                // Span may not extend past the last grid column
                resizePreviewSpanX.value =
                    ((capturedCard.gridSpanX * cellWidthPx + resizeDragX.floatValue) / cellWidthPx)
                        .roundToInt().coerceIn(1, gridCols - capturedCard.gridCol)
            }
        )
    }
}
