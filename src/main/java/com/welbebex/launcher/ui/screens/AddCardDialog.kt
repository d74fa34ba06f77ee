/*
 * Shows a full-width dialog for configuring a new launcher card and hands the result to the caller
 * through onAddCard. The choices for type, title, grid span and icon live in remembered state.
 * Choosing a type reloads that type's defaults from CardRegistry. Confirming either builds a
 * CardConfig from the state or, for the widget type, swaps the dialog for a widget picker whose
 * selection is turned into a card by WidgetHostManager. DialogSectionLabel and StepPicker are
 * small building blocks for the dialog's sections and its span controls.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.CardType
import com.welbebex.launcher.services.WidgetHostManager
import com.welbebex.launcher.ui.screens.engineering.TacticalContainer
import com.welbebex.launcher.ui.theme.ResourceMapper
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography

/**
 * Every path that adds a card calls onAddCard and then onDismiss. The close button, the cancel
 * button and a dismiss request from outside the dialog call onDismiss alone, so no card is
 * produced.
 */
@Composable
fun AddCardDialog(
    onDismiss: () -> Unit,
    onAddCard: (CardConfig) -> Unit
) {
    // Used to look up the WidgetHostManager singleton and to reach the package manager when
    // loading a widget's label.
    val context = LocalContext.current
    // These starting values last only for the first frame. The reset effect also runs on first
    // composition and replaces them with CardRegistry's defaults for APP_LAUNCHER.
    var selectedCardType by remember { mutableStateOf(CardType.APP_LAUNCHER) }
    var title by remember { mutableStateOf("NEW CARD") }
    // The stepper buttons stop this at the ends of 1..6. Values written by the reset effect are
    // assigned as given, without that bound.
    var gridSpanX by remember { mutableIntStateOf(3) }
    var gridSpanY by remember { mutableIntStateOf(2) }
    // Nothing in this dialog edits the colour, so it always ends up as the selected type's default
    // colour name.
    var colorName by remember { mutableStateOf("Orange") }
    var iconName by remember { mutableStateOf("Apps") }
    // These two flags layer pickers over the dialog. Both are plain remembered booleans, so they
    // are lost if the dialog leaves composition.
    var showIconPicker by remember { mutableStateOf(false) }
    var showWidgetPicker by remember { mutableStateOf(false) }

    // Keyed on selectedCardType, so every type switch overwrites title, icon, colour and both spans
    // with that type's defaults, throwing away any edits made before the switch.
    LaunchedEffect(selectedCardType) {
        // Reads the descriptor for the current type; every field copied below comes from it.
        val desc = CardRegistry[selectedCardType]
        title = desc.defaultTitle
        iconName = desc.defaultIconName
        colorName = desc.defaultColorName
        gridSpanX = desc.defaultGridSpanX
        gridSpanY = desc.defaultGridSpanY
    }

    // Drawn next to the config dialog rather than in place of it. Picking an icon stores its name
    // and closes the picker; dismissing the picker keeps the previous icon.
    if (showIconPicker) {
        IconPickerDialog(
            onDismiss = { showIconPicker = false },
            onIconSelected = { name -> iconName = name; showIconPicker = false }
        )
    }

    // While this flag is set, the config dialog is not composed at all. The state above still sits
    // before the early return, so cancelling the picker brings the dialog back with its edits
    // intact.
    if (showWidgetPicker) {
        // Remembered inside the branch, so the instance is held only while the widget picker is
        // showing.
        val widgetHostManager = remember { WidgetHostManager.getInstance(context) }
        // The chosen widget's width and height are ignored, and so are the dialog's title, icon,
        // colour and spans. The card comes from createWidgetCard, using the provider's label,
        // package and class; these fall back to "WIDGET" and empty strings when no widget info is
        // found for the id. After that the widget gets an update request, the host restarts
        // listening, and both the picker and the dialog close.
        WidgetPickerScreen(
            onWidgetSelected = { appWidgetId, width, height ->
                val appWidgetInfo = widgetHostManager.manager.getAppWidgetInfo(appWidgetId)
                val label = appWidgetInfo?.loadLabel(context.packageManager) ?: "WIDGET"
                val pkg = appWidgetInfo?.provider?.packageName ?: ""
                val provider = appWidgetInfo?.provider?.className ?: ""
                onAddCard(widgetHostManager.createWidgetCard(appWidgetId, label, pkg, provider))
                widgetHostManager.requestWidgetUpdate(appWidgetId)
                widgetHostManager.restartListening()
                showWidgetPicker = false
                onDismiss()
            },
            onDismiss = { showWidgetPicker = false }
        )
        // Skips the Dialog below, so only the picker is on screen.
        return
    }

    // Follows the selected type, so the header, the border, the steppers and the confirm button
    // all take a new colour on each type switch.
    val accentColor = CardRegistry.accentColor(selectedCardType)
    val green = WelbebexTheme.colors.secondary
    val blue  = WelbebexTheme.colors.tertiary

    // Turning off the platform default width lets the inner Box's 0.95 width fraction decide the
    // dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Clipping comes before the background so the fill takes the rounded corners; the border
        // uses the same 20dp shape to match.
        Box(
            Modifier
                .fillMaxWidth(0.95f)
                .clip(RoundedCornerShape(20.dp))
                .background(WelbebexTheme.colors.background)
                .border(1.dp, accentColor.copy(alpha = 0.25f), RoundedCornerShape(20.dp))
        ) {
            // The height is capped at 640dp and the middle section carries weight 1f. The header
            // and the action row keep their natural height, and the config content scrolls in
            // whatever height is left, so the buttons stay in view.
            Column(Modifier.fillMaxWidth().heightIn(max = 640.dp)) {
                // ── Colored dialog header ────────────────────────────────
                Box(Modifier.fillMaxWidth().background(accentColor).padding(horizontal = 20.dp, vertical = 14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("NEW CARD MODULE", style = WelbebexTypography.labelLarge, fontWeight = FontWeight.Black, color = Color.Black)
                            Text("CONFIGURE → INITIALIZE", style = WelbebexTypography.labelSmall, color = Color.Black.copy(alpha = 0.6f), fontSize = 8.sp)
                        }
                        // Clickable is applied before padding, so the tap area includes the 10dp
                        // by 6dp padding around the ✕.
                        Box(
                            Modifier.clip(RoundedCornerShape(6.dp)).background(Color.Black.copy(alpha = 0.2f))
                                .clickable { onDismiss() }.padding(horizontal = 10.dp, vertical = 6.dp)
                        ) {
                            Text("✕", style = WelbebexTypography.labelSmall, color = Color.Black, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // ── Scrollable config content ─────────────────────────────
                Column(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Card type selector
                    TacticalContainer {
                        Column(Modifier.padding(14.dp)) {
                            DialogSectionLabel("MODULE TYPE", accentColor)
                            Spacer(Modifier.height(8.dp))
                            // The descriptors are split into rows of two. With five types, for
                            // example, the rows hold 2, 2 and 1 tiles, and weight(1f) stretches
                            // the last lone tile across the full row.
                            val selectableTypes = CardRegistry.selectableDescriptors()
                            val typeRows = selectableTypes.chunked(2)
                            typeRows.forEachIndexed { rowIdx, row ->
                                if (rowIdx > 0) Spacer(Modifier.height(6.dp))
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                    row.forEach { desc ->
                                        val sel = selectedCardType == desc.type
                                        // The selected tile is filled at 0.9 alpha with black
                                        // text; the others are filled at 0.12 alpha with text in
                                        // their own accent colour. A tap changes selectedCardType,
                                        // which triggers the default reset, so any edits made
                                        // earlier are replaced.
                                        Box(
                                            modifier = Modifier
                                                .weight(1f)
                                                .height(46.dp)
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(if (sel) desc.accentColor.copy(alpha = 0.9f) else desc.accentColor.copy(alpha = 0.12f))
                                                .clickable { selectedCardType = desc.type },
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Text(
                                                desc.displayName,
                                                style = WelbebexTypography.labelSmall,
                                                fontWeight = FontWeight.Bold,
                                                color = if (sel) Color.Black else desc.accentColor,
                                                letterSpacing = 0.sp
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Title
                    TacticalContainer {
                        Column(Modifier.padding(14.dp)) {
                            DialogSectionLabel("TITLE", green)
                            Spacer(Modifier.height(6.dp))
                            // The title is stored exactly as typed; it is uppercased only when a
                            // non-widget card is built.
                            OutlinedTextField(
                                value = title,
                                onValueChange = { title = it },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                                textStyle = WelbebexTypography.bodyMedium,
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor   = green,
                                    unfocusedBorderColor = green.copy(alpha = 0.45f),
                                    focusedTextColor     = Color.White,
                                    unfocusedTextColor   = Color.White
                                )
                            )
                        }
                    }

                    // Grid Span
                    TacticalContainer {
                        Column(Modifier.padding(14.dp)) {
                            DialogSectionLabel("GRID SPAN", green)
                            Spacer(Modifier.height(8.dp))
                            // The two steppers split the row equally. Column span is bounded to
                            // 1..6 and row span to 1..5, matching the labels above them.
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Column(Modifier.weight(1f)) {
                                    Text("COLUMNS (1–6)", style = WelbebexTypography.labelSmall, color = green, fontSize = 8.sp)
                                    Spacer(Modifier.height(4.dp))
                                    StepPicker(value = gridSpanX, onValueChange = { gridSpanX = it }, range = 1..6, color = accentColor)
                                }
                                Column(Modifier.weight(1f)) {
                                    Text("ROWS (1–5)", style = WelbebexTypography.labelSmall, color = green, fontSize = 8.sp)
                                    Spacer(Modifier.height(4.dp))
                                    StepPicker(value = gridSpanY, onValueChange = { gridSpanY = it }, range = 1..5, color = accentColor)
                                }
                            }
                        }
                    }

                    // Icon
                    TacticalContainer {
                        Column(Modifier.padding(14.dp)) {
                            DialogSectionLabel("ICON", blue)
                            Spacer(Modifier.height(6.dp))
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Box(
                                    Modifier.size(40.dp).clip(RoundedCornerShape(8.dp)).background(blue.copy(alpha = 0.25f))
                                        .border(1.dp, blue.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The stored icon name is resolved through ResourceMapper and
                                    // also serves as the content description.
                                    Icon(ResourceMapper.getIcon(iconName), iconName, tint = Color.White, modifier = Modifier.size(20.dp))
                                }
                                // Opens IconPickerDialog on top of the config dialog.
                                Box(
                                    Modifier
                                        .weight(1f)
                                        .height(40.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(blue.copy(alpha = 0.12f))
                                        .border(1.dp, blue.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                                        .clickable { showIconPicker = true },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text("CHANGE ICON", style = WelbebexTypography.labelSmall, color = blue, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }

                // ── Action Row ───────────────────────────────────────────
                Row(
                    Modifier.fillMaxWidth().background(WelbebexColors.surfaceLow).padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Does the same as the header's ✕: it dismisses without adding a card.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(46.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(WelbebexColors.red.copy(alpha = 0.18f))
                            .clickable { onDismiss() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text("CANCEL", style = WelbebexTypography.labelSmall, color = WelbebexColors.red, fontWeight = FontWeight.Bold)
                    }
                    // With weights of 2f against cancel's 1f, the confirm button takes two thirds
                    // of the width left after the 10dp gap.
                    Box(
                        Modifier
                            .weight(2f)
                            .height(46.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(accentColor)
                            .clickable {
                                // The widget type builds no card here. It defers to the picker
                                // branch above, which creates the card once a widget id exists.
                                if (selectedCardType == CardType.WIDGET) {
                                    showWidgetPicker = true
                                } else {
                                    // Built from the current state, with the title uppercased; for
                                    // example "my apps" becomes "MY APPS".
                                    val newCard = CardConfig(
                                        type = selectedCardType,
                                        title = title.uppercase(),
                                        iconName = iconName,
                                        colorName = colorName,
                                        gridSpanX = gridSpanX,
                                        gridSpanY = gridSpanY
                                    )
                                    onAddCard(newCard)
                                    // Called after onAddCard, so the caller already has the card
                                    // when the dialog is told to close.
                                    onDismiss()
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The label tells the user whether pressing confirms the card now or opens
                        // the widget picker first.
                        Text(
                            if (selectedCardType == CardType.WIDGET) "SELECT WIDGET →" else "INITIALIZE",
                            style = WelbebexTypography.labelSmall,
                            color = Color.Black,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a 3dp by 12dp bar with a rounded tip, followed by the section text in bold; both use the
 * same colour.
 */
@Composable
fun DialogSectionLabel(text: String, color: Color) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.width(3.dp).height(12.dp).clip(RoundedCornerShape(2.dp)).background(color))
        Text(text, style = WelbebexTypography.labelSmall, fontWeight = FontWeight.ExtraBold, color = color)
    }
}

/**
 * Minus / value / plus stepper; each press moves [value] by one and the buttons stop at the ends of
 * [range].
 */
@Composable
fun StepPicker(value: Int, onValueChange: (Int) -> Unit, range: IntRange, color: Color) {
    // The value text is unweighted, so the two weighted buttons split the remaining width equally
    // and the number sits centred between them.
    Row(
        Modifier.fillMaxWidth().height(36.dp).clip(RoundedCornerShape(8.dp)).background(color.copy(alpha = 0.12f)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Disabled when value equals range.first; with range 1..6 and value 1, a tap on minus does
        // nothing. The picker never stores anything itself; it only reports value ± 1 to the
        // caller, which must write it back for the display to change.
        Box(
            Modifier.weight(1f).fillMaxHeight().clickable(enabled = value > range.first) { onValueChange(value - 1) },
            contentAlignment = Alignment.Center
        ) {
            Text("−", style = WelbebexTypography.labelLarge, fontWeight = FontWeight.Bold, color = color)
        }
        // Shows the value passed in, so the caller's state alone decides what number appears here.
        Text("$value", style = WelbebexTypography.labelLarge, fontWeight = FontWeight.Bold, color = Color.White)
        // Disabled when value equals range.last; for example, with range 1..5, plus stops
        // responding once value reaches 5.
        Box(
            Modifier.weight(1f).fillMaxHeight().clickable(enabled = value < range.last) { onValueChange(value + 1) },
            contentAlignment = Alignment.Center
        ) {
            Text("+", style = WelbebexTypography.labelLarge, fontWeight = FontWeight.Bold, color = color)
        }
    }
}
