package com.welbebex.launcher.ui.screens

import com.welbebex.launcher.data.CardConfig

private const val GRID_COLS     = 6

private fun colSpan(card: CardConfig)  = card.gridSpanX
private fun rowSpan(card: CardConfig)  = card.gridSpanY
/**
 * A 2x3 card weighs 6, its count of occupied cells.
 */
private fun cardWeight(card: CardConfig) = card.gridSpanX * card.gridSpanY

// ── Collision resolution ───────────────────────────────────────────────────────
//
// Enumerates all grid cells (col, row) occupied by a card.
private fun cellsOf(col: Int, row: Int, cs: Int, rs: Int): Set<Pair<Int, Int>> =
    (col until col + cs).flatMap { c ->
        (row until row + rs).map { r -> Pair(c, r) }
    }.toSet()

// Places [moving] at (targetCol, targetRow) and pushes overlapping cards down to
// just below the card they collide with, for at most 40 passes.
//
// Returns null if the placement is out of bounds.
private fun resolveMove(
    moving: CardConfig,
    targetCol: Int,
    targetRow: Int,
    all: List<CardConfig>,
    gcols: Int = GRID_COLS
): List<CardConfig>? {
    // Only the column span is needed for the bounds check; rows are unbounded below, so only a
    // negative row is rejected.
    val cs = colSpan(moving); rowSpan(moving)
    if (targetCol < 0 || targetCol + cs > gcols || targetRow < 0) return null

    val result  = all.map { if (it.id == moving.id) it.copy(gridCol = targetCol, gridRow = targetRow, gridInitialized = true) else it }.toMutableList()
    val placedId = moving.id
    var again    = true
    var safety   = 0

    while (again && safety < 40) {
        again = false; safety++
        outer@ for (i in result.indices) {
            for (j in result.indices) {
                if (i >= j) continue
                val a = result[i]; val b = result[j]
                if (!a.isVisible || !b.isVisible) continue
                if (cellsOf(a.gridCol, a.gridRow, colSpan(a), rowSpan(a))
                        .intersect(cellsOf(b.gridCol, b.gridRow, colSpan(b), rowSpan(b))).isEmpty()) continue
                // The moved card stays put; otherwise the upper card stays and the other is pushed below it.
                val (card, ci) = when {
                    a.id == placedId -> Pair(a, j)
                    b.id == placedId -> Pair(b, i)
                    a.gridRow <= b.gridRow -> Pair(a, j)
                    else -> Pair(b, i)
                }
                // The pushed card lands directly below the one that stays, so it may now overlap a
                // third card; that is found on the next pass.
                result[ci] = result[ci].copy(gridRow = card.gridRow + rowSpan(card))
                again = true
                // Restart the scan after each push, because the list just changed; the pass cap of
                // 40 bounds the work if pushes keep cascading.
                break@outer
            }
        }
    }
    return result
}

// Compacts visible, initialized cards upward: each card, taken top-to-bottom,
// moves to the first row where its cells are not yet occupied.
private fun settleCards(cards: List<CardConfig>): List<CardConfig> {
    val result   = cards.toMutableList()
    val occupied = mutableSetOf<Pair<Int, Int>>()

    // Process cards in ascending row order so upper cards claim rows first.
    val order = result.indices
        .filter { result[it].isVisible && result[it].gridInitialized }
        .sortedWith(compareBy({ result[it].gridRow }, { result[it].gridCol }))

    // Hidden or uninitialized cards keep their row and claim no cells, so visible cards may settle
    // over them.
    for (idx in order) {
        val card = result[idx]
        val cs = colSpan(card); val rs = rowSpan(card)
        var row = 0
        // Scanning from row 0 lets a card rise past gaps left by moved cards, but it never changes
        // column.
        while (cellsOf(card.gridCol, row, cs, rs).any { it in occupied }) row++
        result[idx] = card.copy(gridRow = row)
        cellsOf(card.gridCol, row, cs, rs).forEach { occupied.add(it) }
    }
    return result
}
