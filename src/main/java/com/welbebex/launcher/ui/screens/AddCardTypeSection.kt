/*
 * Renders a grid of selectable card types, drawn from CardRegistry, and writes the tapped type
 * into a MutableState owned by the caller. The class is itself a composable BoxScope extension
 * function, so an instance can be passed wherever box content is expected. Reading
 * selectedCardType during composition means a tap recomposes the grid and moves the highlight to
 * the new cell.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welbebex.launcher.data.CardType
import com.welbebex.launcher.ui.theme.WelbebexColors

/** Tactical container content: card type selection grid. */
internal class AddCardTypeSection(
    private val accentColor: Color,
    private val selectedCardType: MutableState<CardType>,
) : @Composable BoxScope.() -> Unit {

    @Composable
    override fun invoke(scope: BoxScope) {
        // The 6dp vertical gap between label and rows matches the 6dp horizontal gap between
        // cells, so the grid spacing is even.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            DialogSectionLabel("SECTOR TYPE", accentColor)
            // Cells appear in the order CardRegistry.all lists them; with an empty registry only
            // the label is drawn.
            val types = CardRegistry.all.map { it.type }
            // Splits the types into rows of four, so ten types give rows of 4, 4 and 2, and the
            // last row gets two padding spacers.
            types.chunked(4).forEach { typeRow ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each cell compares its type with the shared state by equality, so only the
                    // matching cell gets the tint, border and bold text.
                    typeRow.forEach { cardType ->
                        val isSelected = selectedCardType.value == cardType
                        val def = CardRegistry.get(cardType)
                        // The per-type accent tints the background at 25% alpha, and colours the
                        // border and text, only while the cell is selected.
                        val color = CardRegistry.accentColor(cardType)
                        // The weight of 1 gives each of the four slots an equal share of the row;
                        // a click sets the shared state for every cell at once.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(52.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(
                                    if (isSelected) color.copy(alpha = 0.25f)
                                    else WelbebexColors.surfaceBright.copy(alpha = 0.5f)
                                )
                                .border(
                                    if (isSelected) 1.dp else 0.dp,
                                    if (isSelected) color else Color.Transparent,
                                    RoundedCornerShape(8.dp),
                                )
                                .clickable { selectedCardType.value = cardType },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The label is centred and uses small 8sp text with an 11sp line
                            // height.
                            Text(
                                def.gridLabel,
                                color = if (isSelected) color else Color.White.copy(alpha = 0.5f),
                                fontSize = 8.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                lineHeight = 11.sp,
                            )
                        }
                    }
                    // Pad incomplete rows so cells keep equal widths
                    repeat(4 - typeRow.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}
