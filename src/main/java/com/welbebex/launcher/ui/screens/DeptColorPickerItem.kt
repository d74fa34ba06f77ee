/*
 * Draws one selectable colour swatch: a filled circle above a one-line label, with the whole item
 * clickable. The circle uses the theme accent when hex is null and the parsed hex otherwise, and a
 * white ring marks the selected item.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welbebex.launcher.ui.theme.WelbebexColors

@Composable
fun DeptColorPickerItem(
    hex: String?,
    label: String,
    isSelected: Boolean,
    themeAccent: Color,
    onClick: () -> Unit
) {
    // A null hex means "use the theme accent"
    val circleColor = when (hex) {
        // Any non-null hex must be in a form parseColor accepts, such as #RRGGBB, or it throws
        // during composition.
        null -> themeAccent
        else -> Color(android.graphics.Color.parseColor(hex))
    }

    // Clipping before clickable keeps the press ripple inside the rounded corners, and padding
    // after clickable makes the padded area part of the tap target.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(6.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The border is applied after the clip, so the 3.dp ring draws inside the 32.dp circle
        // rather than enlarging it.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(circleColor)
                .then(
                    if (isSelected) Modifier.border(3.dp, WelbebexColors.white, CircleShape)
                    else Modifier
                )
        )
        Text(
            text = label,
            color = WelbebexColors.gray,
            fontSize = 8.sp,
            maxLines = 1
        )
    }
}
