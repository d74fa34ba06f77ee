/*
 * Draws a dialog section that shows the selected icon and its uppercased name in a tappable row,
 * reading both from the iconName state. Tapping only sets showIconPicker to true. This code never
 * writes iconName, so the row changes only when whoever holds that state updates it, and Compose
 * then recomposes the row.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography
import com.welbebex.launcher.ui.theme.ResourceMapper

/**
 * Declared on BoxScope, so it can only be called from inside a Box content lambda, though the body
 * uses nothing from that scope.
 */
@Composable
private fun BoxScope.AddCardIconSection(
    themeTertiary: Color,
    showIconPicker: MutableState<Boolean>,
    iconName: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        DialogSectionLabel("ICON MODULE", themeTertiary)

        // Tapping the row opens the icon picker
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(WelbebexColors.surfaceBright)
                .clickable { showIconPicker.value = true }
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is looked up by name on every recomposition, and the null content
                // description gives it no description for accessibility services.
                Icon(ResourceMapper.getIcon(iconName.value), null, modifier = Modifier.size(20.dp), tint = themeTertiary)
                Spacer(Modifier.width(10.dp))
                // Weight 1f gives the name all the width left after the icon and spacer, which
                // pushes the CHANGE label to the right edge.
                Text(iconName.value.uppercase(), color = Color.White, style = WelbebexTypography.labelSmall, modifier = Modifier.weight(1f))
                // The explicit 9.sp font size overrides the size that comes from the labelSmall
                // style.
                Text("CHANGE →", color = WelbebexColors.gray, fontSize = 9.sp, style = WelbebexTypography.labelSmall)
            }
        }
    }
}
