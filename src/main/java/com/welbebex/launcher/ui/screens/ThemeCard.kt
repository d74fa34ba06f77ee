/*
 * Draws a 120 dp wide card for one theme choice. It keeps no state, so the caller decides which
 * card is selected and what a click does.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography

/** One entry of the theme list: a colour strip, the name and a short description. */
@Composable
fun ThemeCard(theme: ThemeOption, selected: Boolean, onClick: () -> Unit) {
    // Selection changes three things at once. The fill becomes the theme colour at 20% opacity,
    // and the border grows from 1 dp to 2 dp and turns from dark grey to the theme colour.
    Column(
        modifier = Modifier
            .width(120.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) theme.color.copy(alpha = 0.2f) else WelbebexColors.surfaceHigh)
            .border(if (selected) 2.dp else 1.dp, if (selected) theme.color else WelbebexColors.darkGray, RoundedCornerShape(10.dp))
            .clickable { onClick() }
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The strip shows the theme colour at full strength whether or not the card is selected,
        // so every card previews its colour.
        Box(Modifier.fillMaxWidth().height(24.dp).clip(RoundedCornerShape(6.dp)).background(theme.color))
        // The name is cut with an ellipsis after one line and the description after two, so long
        // text cannot widen the card past its fixed width or make it taller than that.
        Text(theme.name, color = if (selected) theme.color else Color.White, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(theme.description, color = WelbebexColors.gray, fontSize = 9.sp, style = WelbebexTypography.labelSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
