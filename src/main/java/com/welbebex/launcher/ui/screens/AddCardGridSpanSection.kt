/*
 * Lets the user pick a card's size in grid cells, with the width chosen from six buttons (1 to 6
 * columns) and the height from a slider (1 to 10 rows). No result is returned: every choice is
 * written straight into the two MutableIntState holders the caller passes in, so the caller owns
 * the values and reads them back itself. The labels, the button highlight and the slider position
 * all read those same holders, so the section recomposes whenever either one changes, whether the
 * change comes from here or from the caller.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlin.math.roundToInt

@Composable
internal fun BoxScope.AddCardGridSpanSection(
    accentColor: Color,
    themeSecondary: Color,
    gridSpanX: MutableIntState,
    gridSpanY: MutableIntState
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        DialogSectionLabel("GRID DIMENSIONS", accentColor)

        // ── Span X (width) — one selectable button per column count ──────────
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween) {
            Text("WIDTH", color = accentColor.copy(0.7f), style = WelbebexTypography.labelSmall)
            // Reading intValue here subscribes this label to gridSpanX, so tapping a button below
            // updates the column count shown.
            Text("${gridSpanX.intValue} cols", color = Color.White.copy(0.6f), style = WelbebexTypography.labelSmall)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top
        ) {
            (1..6).forEach { span ->
                val isSelected = gridSpanX.intValue == span
                // The lambda captures the state holder rather than its value, so a click always
                // writes into the caller's gridSpanX. Tapping the button that is already selected
                // writes the same number again and changes nothing.
                val spanAction = remember(span) { { gridSpanX.intValue = span } }
                // weight(1f) gives the six buttons equal widths. Whatever is left after the five 5
                // dp gaps (25 dp in total) is split six ways.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(36.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .then(if (isSelected) Modifier.background(accentColor) else Modifier.background(WelbebexColors.surfaceBright))
                        .clickable(onClick = spanAction),
                    contentAlignment = Alignment.Center
                ) {
                    // Black text is used on the selected button's accent fill, while dimmed white
                    // is used on the surfaceBright buttons.
                    Text("$span", fontWeight = FontWeight.Bold,
                        color = if (isSelected) Color.Black else Color.White.copy(0.55f),
                        style = WelbebexTypography.labelSmall)
                }
            }
        }
        Spacer(Modifier.height(2.dp))

        // ── Span Y (height) — slider ─────────────────────────────────────────
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween) {
            Text("HEIGHT", color = themeSecondary.copy(0.7f), style = WelbebexTypography.labelSmall)
            // This label reads gridSpanY, so it follows the slider as it moves.
            Text("${gridSpanY.intValue} rows", color = Color.White.copy(0.6f), style = WelbebexTypography.labelSmall)
        }
        // The slider snaps to whole numbers because steps = 8 splits 1..10 into nine equal gaps,
        // so each position is an integer up to float noise, which roundToInt() drops: 3.9999
        // becomes 4. The lambda is remembered once and captures the state object, so writes still
        // reach the current gridSpanY.
        val onSetGridSpanY = remember { { frac: Float -> gridSpanY.intValue = frac.roundToInt() } }
        // The slider shows the current gridSpanY as its position, and every drag writes back
        // through onSetGridSpanY, which keeps the thumb and the row label in step.
        Slider(
            value = gridSpanY.intValue.toFloat(),
            onValueChange = onSetGridSpanY,
            valueRange = 1f..10f,
            steps = 8,
            modifier = Modifier.height(32.dp),
            colors = SliderDefaults.colors(
                thumbColor = themeSecondary, activeTrackColor = themeSecondary,
                inactiveTrackColor = themeSecondary.copy(0.12f)
            )
        )
    }
}
