/*
 * Resizes a card's height in grid rows by dragging. Drag start marks the card in the shared state
 * and zeroes the drag total. Each drag step adds to the total and updates a preview span. Drag end
 * writes the span into the card list, runs resolveMove at the card's own cell, replaces the list
 * with the settled result and saves the layout. Cancel clears the marker and the preview but
 * leaves the list as it was.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.welbebex.launcher.data.CardConfig
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

internal class ResizeHeightHandler(
    private val capturedCard: CardConfig,
    private val resizingCard: androidx.compose.runtime.MutableState<CardConfig?>,
    private val resizeDragY: androidx.compose.runtime.MutableFloatState,
    private val cardList: androidx.compose.runtime.snapshots.SnapshotStateList<CardConfig>,
    private val card: CardConfig,
    private val viewModel: HomeViewModel,
    private val resizePreviewSpanY: androidx.compose.runtime.MutableState<Int?>,
    private val cellHeightPx: Float
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The preview span is (start height in px + total vertical drag) / cell height, rounded
        // and clamped to 1..20. For example, span 2, cell 100 px and a drag of +160 give 3.6,
        // which rounds to 4.
        detectDragGestures(
            onDragStart = {
                resizingCard.value = capturedCard
                resizeDragY.floatValue = 0f
            },
            onDragEnd = {
                val nidx = cardList.indexOfFirst { it.id == card.id }
                if (nidx >= 0) {
                    // The card is found again by id because its index may have changed. If no drag
                    // step set a preview, the span of card is kept.
                    cardList[nidx] = cardList[nidx].copy(
                        gridSpanY = resizePreviewSpanY.value ?: card.gridSpanY
                    )
                    // The resized card keeps its cell; cards it covers go below it, then all settle.
                    resolveMove(cardList[nidx], cardList[nidx].gridCol, cardList[nidx].gridRow, cardList.toList())
                        ?.let { cardList.clear(); cardList.addAll(settleCards(it)) }
                    // This runs only when the card is still in the list. When resolveMove returns
                    // null, the resized card stays in the list without settling and is still
                    // saved.
                    viewModel.saveLayout()
                }
                resizingCard.value = null
                resizePreviewSpanY.value = null
            },
            onDragCancel = {
                resizingCard.value = null
                resizePreviewSpanY.value = null
            },
            onDrag = { change, amt ->
                change.consume()
                resizeDragY.floatValue = resizeDragY.floatValue + amt.y
                resizePreviewSpanY.value =
                    ((capturedCard.gridSpanY * cellHeightPx + resizeDragY.floatValue) / cellHeightPx)
                        .roundToInt().coerceIn(1, 20)
            }
        )
    }
}
