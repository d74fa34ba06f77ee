/*
 * Renders a grid-size editor: a row of six tappable tiles sets the column count, and a slider sets
 * the row count from 1 to 20. Both counts live in MutableIntState holders supplied by the caller,
 * so each tap or drag writes straight into state the caller can also read. Because this body reads
 * intValue, Compose redraws the highlighted tile, the labels and the slider thumb after each
 * change. The primary colour and its on-colour style the width controls, and the secondary colour
 * styles the height controls.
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
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlin.math.roundToInt

/**
 * The class keeps references to the caller's state holders, so writes made here are seen by
 * whoever created them.
 */
private class TacticalGridSettings(
    private val themeColor: Color,
    private val themeSecondary: Color,
    private val gridSpanX: MutableIntState,
    private val themeColorOn: Color,
    private val gridSpanY: MutableIntState,
) {
    /**
     * As an extension on BoxScope, Content can only be called from inside a Box content lambda.
     */
    @Composable
    fun BoxScope.Content() {
    // spacedBy puts 10dp between every pair of children, spacers included.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                DialogSectionLabel(WelbebexStrings.gridWidth, themeColor)

                // ── WIDTH selector ────────────────────────────────────
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text("WIDTH", style = WelbebexTypography.labelSmall,
                        color = themeColor.copy(alpha = 0.7f))
                    // Reading gridSpanX here ties the label to the tiles below: tapping tile 4
                    // recomposes this text to "4 cols".
                    Text(
                        "${gridSpanX.intValue} cols",
                        style = WelbebexTypography.labelSmall,
                        color = Color.White.copy(alpha = 0.5f)
                    )
                }
                // Top alignment matters little here, since every tile has the same fixed 36dp
                // height.
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    verticalAlignment     = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // Only widths 1 to 6 are offered, and weight(1f) gives each tile an equal
                    // share of the row after the five 5dp gaps. If gridSpanX holds a value outside
                    // 1..6, such as 8, no tile is highlighted but the header still reads "8 cols".
                    listOf(1, 2, 3, 4, 5, 6).forEach { n ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(36.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (gridSpanX.intValue == n) themeColor else WelbebexColors.surfaceBright)
                                .clickable { gridSpanX.intValue = n },
                            contentAlignment = Alignment.Center
                        ) {
                            // The selected tile draws its number in themeColorOn over the
                            // themeColor background, and the other tiles use dimmed white over the
                            // surface colour.
                            Text(
                                n.toString(),
                                style      = WelbebexTypography.labelSmall,
                                color      = if (gridSpanX.intValue == n) themeColorOn else Color.White.copy(alpha = 0.55f),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                // Together with the 10dp spacing on either side, this 2dp spacer leaves 22dp
                // between the width tiles and the height header.
                Spacer(Modifier.height(2.dp))
                // ── HEIGHT slider ─────────────────────────────────────
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The height controls use themeSecondary, which sets them apart from the width
                    // controls above.
                    Text("HEIGHT", style = WelbebexTypography.labelSmall,
                        color = themeSecondary.copy(alpha = 0.7f))
                    // The count shown here is the value after rounding in onValueChange, so it
                    // always matches a whole stop on the slider.
                    Text(
                        "${gridSpanY.intValue} rows",
                        style = WelbebexTypography.labelSmall,
                        color = Color.White.copy(alpha = 0.5f)
                    )
                }
                // Slider steps count the stops strictly between the ends, so 18 steps over 1..20
                // gives exactly the 20 whole values 1, 2, …, 20. A stop computed in floating point
                // can land just below its whole value, so it is rounded: 4.9999 is stored as 5.
                Slider(
                    value         = gridSpanY.intValue.toFloat(),
                    onValueChange = { gridSpanY.intValue = it.roundToInt() },
                    modifier      = Modifier.height(32.dp),
                    valueRange    = 1f..20f,
                    steps         = 18,
                    colors        = SliderDefaults.colors(
                        thumbColor         = themeSecondary,
                        activeTrackColor   = themeSecondary,
                        inactiveTrackColor = themeSecondary.copy(alpha = 0.12f)
                    )
                )

            }
    }
}
