/*
 * Renders the appearance section of a card settings dialog as one column of rows: an icon-source
 * toggle, colour, WELBEBEX icon and icon pack rows, an opacity slider and a background image row.
 * All state is hoisted: the caller passes MutableState holders, and this content reads them to
 * choose highlights and labels and writes them directly from click and slide handlers. The picker
 * rows only set their show flags to true and nothing here sets them back to false. The background
 * row starts the caller's content launcher, and the chosen URI is expected to be written back into
 * backgroundImageUri by the caller.
 */
package com.welbebex.launcher.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTypography
import com.welbebex.launcher.ui.theme.ResourceMapper

/**
 * The BoxScope receiver means this can only be called from inside a Box content lambda. Each state
 * argument is written in place, so every change is visible to the caller at once and triggers
 * recomposition wherever it is read.
 */
@Composable
fun BoxScope.CardSettingsContent(
            themeColor: Color, bgLauncher: ManagedActivityResultLauncher<String, Uri?>,
            useAppIcon: MutableState<Boolean>, themeColorOn: Color,
            selectedColor: MutableState<String>, showColorPicker: MutableState<Boolean>,
            selectedIconPackDrawable: MutableState<String?>,
            showIconPicker: MutableState<Boolean>,
            selectedIcon: MutableState<String>,
            showIconPackPicker: MutableState<Boolean>,
            opacity: MutableFloatState, backgroundImageUri: MutableState<String?>
        ) {

    // The 10dp spacing applies between every child, including between the opacity label row and
    // its Slider.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        DialogSectionLabel("APPEARANCE", themeColor)
        // Icon source toggle
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(WelbebexColors.surfaceBright),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // WELBEBEX ICON side
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (!useAppIcon.value) themeColor else Color.Transparent)
                    .clickable { useAppIcon.value = false },
                contentAlignment = Alignment.Center
            ) {
                // The two halves read the same Boolean with opposite tests, so exactly one half is
                // filled with themeColor and shows its label in themeColorOn. Tapping a half that
                // is already selected writes the same value again and changes nothing.
                Text(
                    "WELBEBEX ICON",
                    color = if (!useAppIcon.value) themeColorOn else WelbebexColors.gray,
                    fontWeight = FontWeight.Bold,
                    style = WelbebexTypography.labelSmall
                )
            }
            // APP ICON side
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (useAppIcon.value) themeColor else Color.Transparent)
                    .clickable { useAppIcon.value = true },
                contentAlignment = Alignment.Center
            ) {
                // This toggle only writes useAppIcon; it leaves selectedIconPackDrawable and
                // selectedIcon as they are.
                Text(
                    "APP ICON",
                    color = if (useAppIcon.value) themeColorOn else WelbebexColors.gray,
                    fontWeight = FontWeight.Bold,
                    style = WelbebexTypography.labelSmall
                )
            }
        }
        // Color picker row
        Row(
            modifier = Modifier
                .fillMaxWidth().height(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(WelbebexColors.surfaceBright)
                .clickable { showColorPicker.value = true }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The swatch, the name text and its colour all come from this one lookup, so a name
            // maps to a single displayed colour on every recomposition.
            val colorDisplay = ResourceMapper.getColor(selectedColor.value)
            Box(Modifier.size(20.dp).clip(RoundedCornerShape(4.dp)).background(colorDisplay).border(1.dp, Color.White.copy(0.2f), RoundedCornerShape(4.dp)))
            Spacer(Modifier.width(10.dp))
            Text("COLOR", Modifier.weight(0.4f), color = WelbebexColors.gray, style = WelbebexTypography.labelSmall)
            // The stored name is shown uppercased; the state itself keeps its original case.
            Text(selectedColor.value.uppercase(), Modifier.weight(1f), color = colorDisplay, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
            Text("CHANGE →", color = WelbebexColors.gray, fontSize = 9.sp, style = WelbebexTypography.labelSmall)
        }
        // WELBEBEX Icon picker row
        Row(
            modifier = Modifier
                .fillMaxWidth().height(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(if (selectedIconPackDrawable.value == null) themeColor.copy(0.12f) else WelbebexColors.surfaceBright)
                .clickable { showIconPicker.value = true }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The WELBEBEX icon is resolved and shown even while an icon pack drawable is active; it
            // is only dimmed to gray so the user can see which source is in use.
            val icon = ResourceMapper.getIcon(selectedIcon.value)
            // Tint and text colour both follow the null check on the pack drawable, so the icon
            // and its name dim together whenever a pack icon is in use.
            Icon(icon, null, Modifier.size(20.dp), tint = if (selectedIconPackDrawable.value == null) themeColor else WelbebexColors.gray)
            Spacer(Modifier.width(10.dp))
            Text("WELBEBEX ICON", Modifier.weight(0.4f), color = WelbebexColors.gray, style = WelbebexTypography.labelSmall)
            // maxLines = 1 keeps long icon names from making the row taller than its fixed 44dp
            // height.
            Text(selectedIcon.value.uppercase(), Modifier.weight(1f), color = if (selectedIconPackDrawable.value == null) themeColor else Color.White.copy(0.4f), maxLines = 1, style = WelbebexTypography.labelSmall)
            // The WELBEBEX icon row and the icon pack row are mutually exclusive highlights: a null
            // pack drawable marks this row ACTIVE, a non-null one marks the pack row instead.
            if (selectedIconPackDrawable.value == null) Text("ACTIVE", color = themeColor, fontSize = 9.sp, style = WelbebexTypography.labelSmall)
        }
        // Icon Pack selector row
        Row(
            modifier = Modifier
                .fillMaxWidth().height(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(if (selectedIconPackDrawable.value != null) themeColor.copy(0.12f) else WelbebexColors.surfaceBright)
                .clickable { showIconPackPicker.value = true }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tint and background here invert the null check used by the WELBEBEX icon row, keeping
            // exactly one of the two rows highlighted at any time.
            Icon(WelbebexIcons.apps, null, Modifier.size(20.dp), tint = if (selectedIconPackDrawable.value != null) themeColor else WelbebexColors.gray)
            Spacer(Modifier.width(10.dp))
            Text("ICON PACK", Modifier.weight(0.4f), color = WelbebexColors.gray, style = WelbebexTypography.labelSmall)
            // A null drawable shows an em dash, so the row keeps its layout with no pack chosen;
            // otherwise the drawable's name is shown uppercased.
            Text(selectedIconPackDrawable.value?.uppercase() ?: "—", Modifier.weight(1f), color = if (selectedIconPackDrawable.value != null) themeColor else Color.White.copy(0.3f), maxLines = 1, style = WelbebexTypography.labelSmall)
            // The ACTIVE tag takes no weight, so when it appears the weighted texts share what
            // width is left after it.
            if (selectedIconPackDrawable.value != null) Text("ACTIVE", color = themeColor, fontSize = 9.sp, style = WelbebexTypography.labelSmall)
        }

        // Opacity slider
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Text("OPACITY", color = WelbebexColors.gold.copy(alpha = 0.7f), style = WelbebexTypography.labelSmall)
            // The percentage truncates rather than rounds: 0.1 shows 10%, 1.0 shows 100%, and
            // 0.555 becomes 55.5 and shows 55%.
            Text("${(opacity.floatValue * 100).toInt()}%", color = Color.White.copy(alpha = 0.5f), style = WelbebexTypography.labelSmall)
        }
        // The valueRange keeps any value set through the slider between 0.1 and 1, so the card
        // cannot be made fully transparent from here. Each drag step writes opacity immediately,
        // recomposing the percentage label above on every change.
        Slider(
            value = opacity.floatValue,
            onValueChange = { opacity.floatValue = it },
            modifier = Modifier.height(32.dp),
            valueRange = 0.1f..1f,
            colors = SliderDefaults.colors(
                thumbColor = WelbebexColors.gold,
                activeTrackColor = WelbebexColors.gold,
                inactiveTrackColor = WelbebexColors.gold.copy(alpha = 0.12f)
            )
        )

        // Background image row
        Row(
            modifier = Modifier
                .fillMaxWidth().height(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(WelbebexColors.surfaceBright)
                .clickable { bgLauncher.launch("image/*") }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only nullness of the URI is checked; the image itself is neither loaded nor
            // validated in this row.
            Icon(WelbebexIcons.photo, null, Modifier.size(20.dp), tint = if (backgroundImageUri.value != null) themeColor else WelbebexColors.gray)
            Spacer(Modifier.width(10.dp))
            Text("BACKGROUND", Modifier.weight(0.4f), color = WelbebexColors.gray, style = WelbebexTypography.labelSmall)
            // The label reports only SET or NONE, never the URI or file name.
            Text(if (backgroundImageUri.value != null) "SET" else "NONE", Modifier.weight(1f), color = if (backgroundImageUri.value != null) themeColor else Color.White.copy(0.3f), style = WelbebexTypography.labelSmall)
            if (backgroundImageUri.value != null) {
                // CLEAR has its own clickable inside the row's clickable; the inner handler takes
                // the tap, so clearing sets the URI to null without also starting the image
                // launcher. Padding comes after clickable in the chain, so the 4dp padding is part
                // of the tap area.
                Text("CLEAR", color = WelbebexColors.red, fontSize = 9.sp, style = WelbebexTypography.labelSmall, modifier = Modifier.clickable { backgroundImageUri.value = null }.padding(4.dp))
            } else {
                Text("SELECT", color = themeColor, fontSize = 9.sp, style = WelbebexTypography.labelSmall)
            }
        }
    }
}
