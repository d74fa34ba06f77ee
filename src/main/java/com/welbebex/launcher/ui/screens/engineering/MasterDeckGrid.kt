/*
 * Draws the engineering deck as a lazy grid of tiles in the order held by
 * `prefs.engineeringPriorityList`. The column count comes from the available width, and span rules
 * make the first four tiles wider than the rest. Each tile fades and slides in on a staggered
 * delay, and its summary is built from the live deck status and the OBD connection state. In
 * reorder mode the tile arrows call `moveItem`, which writes a new order back to `prefs`.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.obd.OBDManager
import kotlinx.coroutines.delay

@Composable
fun MasterDeckGrid(
    prefs: UserPreferences,
    isReorderMode: Boolean,
    onTileClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val order = prefs.engineeringPriorityList
    // Keyed on `order` and `prefs` so the lambda always edits the current list; it removes the
    // item and reinserts it one step away, e.g. idx 2 with dir 1 swaps positions 2 and 3.
    val moveItem = remember(order, prefs) {
        { idx: Int, dir: Int ->
            val m = order.toMutableList()
            val t = idx + dir
            // An out-of-range target is ignored, so moving the first tile left or the last tile
            // right does nothing and saves nothing.
            if (t in m.indices) {
                val item = m.removeAt(idx)
                m.add(t, item)
                prefs.updateEngineeringPriority(m)
            }
            Unit
        }
    }

    val liveStatus = EngineeringManager.rememberDeckLiveStatus(prefs)
    val obdActive by OBDManager.getInstance().isConnected.collectAsState()

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val width = maxWidth
        // At 700dp there are 8 columns, so the four 4-span tiles sit two per row and later 2-span
        // tiles sit four per row; below 600dp the lead tiles each fill a row.
        val columns = when {
            width >= 900.dp -> 12
            width >= 600.dp -> 8
            else -> 4
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp)
        ) {
            // Section strings are the item keys, so each section must appear only once in the
            // list.
            itemsIndexed(
                items = order,
                key = { _, section -> section },
                span = { idx, _ -> 
                    // First 4 items span 4 columns, the rest span 2 columns
                    GridItemSpan(if (idx < 4) 4 else 2)
                }
            ) { idx, s ->
                var vis by remember { mutableStateOf(false) }
                // The delay grows with position, e.g. the sixth tile (idx 5) appears after 300 ms.
                LaunchedEffect(Unit) { delay(idx * 60L); vis = true }
                val data = EngineeringSectionProvider.getSectionData(s)
                AnimatedVisibility(
                    visible = vis,
                    enter = fadeIn(tween(300)) + slideInVertically(tween(350, easing = EaseOutCubic)) { it / 2 }
                ) {
                    EngineeringTile(
                        label = data.label,
                        summary = EngineeringManager.getSummary(s, prefs, liveStatus, obdActive),
                        icon = data.icon,
                        accent = data.accentColor,
                        isLeft = idx < 2,
                        isReorderMode = isReorderMode,
                        onMoveLeft = { moveItem(idx, -1) },
                        onMoveRight = { moveItem(idx, 1) },
                        onClick = { onTileClick(s) }
                    )
                }
            }
        }
    }
}
