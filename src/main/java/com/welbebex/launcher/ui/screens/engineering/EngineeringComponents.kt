/*
 * Stateless building blocks for the engineering settings screens. Every value they show and every
 * action they take comes from parameters, so the state lives with the callers. SubDeckFrame lays
 * out a section page whose body is a ColumnScope lambda. The other pieces can be placed inside
 * that body: a framed group, a switch row, a labelled slider, and header and footer text.
 * EngineeringTile switches between opening its section and showing move buttons, depending on the
 * reorder flag it is given.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTypography

/** Tint of the clear buttons in the sidebar button dialog. */
val AlertAmber = WelbebexColors.vibrantAmber

/** Full-screen frame of one settings section: back button, title block, then the section's body. */
@Composable
fun SubDeckFrame(
    label: String,
    subtitle: String,
    accentColor: Color,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // statusBarsPadding keeps the 80 dp header row below the system status bar.
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().height(80.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(WelbebexIcons.arrowBack, contentDescription = null, tint = accentColor)
            }
            Spacer(Modifier.width(8.dp))
            Column {
                Text(label, color = accentColor, style = WelbebexTypography.titleLarge, fontWeight = FontWeight.Black)
                Text(subtitle, color = WelbebexColors.gray, fontSize = 10.sp, style = WelbebexTypography.labelSmall)
            }
        }
        // weight(1f) gives the body all the height left under the header. Because content is a
        // ColumnScope lambda, callers can use weight inside it too.
        Column(modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 24.dp), content = content)
    }
}

/** Framed group of settings inside a tab. */
@Composable
fun TacticalContainer(content: @Composable ColumnScope.() -> Unit) {
    // Passes its content straight in as the column's content, so children stack vertically inside
    // the 16 dp padding with no spacing of their own.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(WelbebexColors.surfaceLow)
            .border(1.dp, WelbebexColors.darkGray, RoundedCornerShape(12.dp))
            .padding(16.dp),
        content = content
    )
}

/** Full-width switch or action row; its colours show whether it is active. */
@Composable
fun EngineeringButton(
    text: String,
    icon: ImageVector,
    active: Boolean,
    onClick: () -> Unit,
    activeColor: Color,
    inactiveColor: Color,
    modifier: Modifier = Modifier
) {
    // One colour drives both the fill and the border. The fill is at 15% opacity in either state,
    // and the border is at 80% when active and 40% when not.
    val color = if (active) activeColor else inactiveColor
    // The caller's modifier comes first in the chain, so anything it adds, such as padding, lies
    // outside the clipped, clickable 48 dp row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(color.copy(alpha = 0.15f))
            .border(1.dp, color.copy(alpha = if (active) 0.8f else 0.4f), RoundedCornerShape(8.dp))
            .clickable { onClick() }
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When inactive, the icon is grey rather than inactiveColor, so inactiveColor only tints
        // the fill and the border.
        Icon(icon, contentDescription = null, tint = if (active) activeColor else WelbebexColors.gray, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(
            text = text,
            color = if (active) Color.White else Color.White.copy(alpha = 0.5f),
            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
            style = WelbebexTypography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** Labelled slider with the current value at the end of the label row. */
@Composable
fun EngineeringSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    color: Color,
    onValueChange: (Float) -> Unit
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = Color.White.copy(alpha = 0.7f), style = WelbebexTypography.labelSmall, modifier = Modifier.weight(1f))
            // Ranges ending above 10 show a truncated integer, so 42.7 on 0..100 shows as 42.
            // Smaller ranges show two decimals, so 0.456 on 0..1 shows as 0.46, using the default
            // locale's separator.
            Text(
                if (range.endInclusive > 10f) value.toInt().toString() else "%.2f".format(value),
                color = color, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall
            )
        }
        // The slider keeps no value of its own and shows whatever value the caller passes, so
        // onValueChange must update that value or the thumb snaps back.
        Slider(
            value = value,
            onValueChange = onValueChange,
            valueRange = range,
            colors = SliderDefaults.colors(thumbColor = color, activeTrackColor = color, inactiveTrackColor = WelbebexColors.darkGray)
        )
    }
}

/**
 * One section tile of the main deck. In reorder mode it shows move buttons instead of opening
 * its section; the left tiles carry an accent bar on their start edge.
 */
@Composable
fun EngineeringTile(
    label: String,
    summary: String,
    icon: ImageVector,
    accent: Color,
    isLeft: Boolean,
    isReorderMode: Boolean,
    onMoveLeft: () -> Unit,
    onMoveRight: () -> Unit,
    onClick: () -> Unit
) {
    // Padding comes before clip and background, so the 6 dp margin stays outside the tile. In
    // reorder mode the border brightens from 35% to 90% opacity, and clicks on the tile itself are
    // disabled so only the move buttons react.
    Row(
        modifier = Modifier
            .padding(6.dp)
            .fillMaxWidth()
            .height(96.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(accent.copy(alpha = 0.08f))
            .border(1.dp, accent.copy(alpha = if (isReorderMode) 0.9f else 0.35f), RoundedCornerShape(12.dp))
            .clickable(enabled = !isReorderMode) { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only left tiles get the 6 dp full-height bar, so their icon starts 6 dp further in than
        // on right tiles.
        if (isLeft) Box(Modifier.width(6.dp).fillMaxHeight().background(accent))
        Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.padding(start = 16.dp).size(28.dp))
        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(label, color = accent, fontWeight = FontWeight.Black, style = WelbebexTypography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(summary, color = WelbebexColors.gray, fontSize = 9.sp, style = WelbebexTypography.labelSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // Both buttons only call back; the caller decides what moving a tile left or right does to
        // the order.
        if (isReorderMode) {
            IconButton(onClick = onMoveLeft) {
                Icon(WelbebexIcons.arrowBack, contentDescription = "MOVE LEFT", tint = accent)
            }
            IconButton(onClick = onMoveRight) {
                // The right button reuses the back arrow, turned 180 degrees to point right.
                Icon(WelbebexIcons.arrowBack, contentDescription = "MOVE RIGHT", tint = accent, modifier = Modifier.rotate(180f))
            }
        }
    }
}

/**
 * Section titles are upper-cased whatever case the caller passes, and they are blue when no colour
 * is given.
 */
@Composable
fun EngineeringSectionHeader(title: String, color: Color = WelbebexColors.blue) {
    Text(title.uppercase(), style = WelbebexTypography.labelSmall, color = color, fontWeight = FontWeight.Black)
}

/**
 * Footer text is shown as given, in grey at 10 sp.
 */
@Composable
fun EngineeringSectionFooter(text: String) {
    Text(text, style = WelbebexTypography.labelSmall, color = WelbebexColors.gray, fontSize = 10.sp)
}
