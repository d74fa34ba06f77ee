/*
 * Shows a modal dialog with a scrolling grid of named icons and passes the tapped name back to the
 * caller. IconPickerDialog holds a fixed list of names. Each cell draws its name through
 * WelbebexIcon, which gets the image from ResourceMapper, and a tap hands that same string to
 * onIconSelected. Picking an icon does not close the dialog; only onDismiss does, so the caller
 * decides whether a selection also hides it.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.welbebex.launcher.ui.theme.ResourceMapper
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography

@Composable
fun IconPickerDialog(
    onDismiss: () -> Unit,
    onIconSelected: (String) -> Unit
) {
    // Each entry is passed unchanged to WelbebexIcon and to onIconSelected. A new name therefore has
    // to be one that WelbebexIcon accepts.
    val icons = listOf(
        "SETTINGS", "SEARCH", "PLAY", "WARNING", "NETWORK",
        "BLUETOOTH", "FLASHLIGHT", "APPS", "SHOPPING", "BANK",
        "CAR", "FOOD", "MEDICAL", "PARKING", "EMAIL",
        "PHONE", "CAMERA", "MUSIC", "VIDEO", "CHAT",
        "USER", "STAR", "HEART", "WEATHER", "NAVIGATION",
        "FOLDER", "PHOTO", "CONTROLLER", "BATTERY", "BUILD",
        "PALETTE", "SPEED", "CALCULATOR", "CALENDAR",
        "EXPLORE", "DOWNLOAD", "SHARE"
    )

    // Dialog calls onDismiss when the user presses back or taps outside the dialog, since the
    // default dialog properties are used.
    Dialog(onDismissRequest = onDismiss) {
        // The fixed 400dp height bounds the box, so the grid scrolls inside whatever space is left
        // below the title.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(400.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.Black)
                .padding(16.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "SELECT ICON",
                    style = WelbebexTypography.titleLarge,
                    color = WelbebexColors.orange
                )
                Spacer(Modifier.height(16.dp))
                
                // Adaptive fits as many columns of at least 50dp as the width allows. For example,
                // 288dp of width with 8dp gaps gives (288 + 8) / (50 + 8) = 5 columns, and each
                // cell is then (288 - 4 * 8) / 5 = 51.2dp wide.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(50.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The cells are keyed by position; the list has no duplicates, so each cell
                    // maps to one distinct name.
                    items(icons) { iconName ->
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(4.dp))
                                .background(WelbebexColors.darkGray),
                            contentAlignment = Alignment.Center
                        ) {
                            // Only the IconButton responds to taps. The darker square around it
                            // only frames the icon.
                            IconButton(onClick = { onIconSelected(iconName) }) {
                                WelbebexIcon(iconName, Modifier.size(24.dp), WelbebexColors.orange)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The icon that [ResourceMapper.getIcon] maps [name] to, drawn in [tint]. */
@Composable
fun WelbebexIcon(name: String, modifier: Modifier = Modifier, tint: Color = WelbebexColors.orange) {
    // The name is also the content description, so screen readers read out the uppercase key
    // itself.
    Icon(ResourceMapper.getIcon(name), name, modifier, tint = tint)
}
