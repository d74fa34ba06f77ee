/*
 * Shows a full-screen dialog that lists installed app widgets and lets the user add one. The list
 * loads once on an IO dispatcher, and a search filters it by label or package name, ignoring case.
 * Tapping a card expands its preview and shows an add button. Adding allocates a widget ID and
 * tries to bind it directly; if that fails, the system bind dialog runs, and a provider with a
 * configure activity runs it before the result is reported. pendingWidgetId and pendingSpanXY
 * carry the ID and grid spans across these activity round trips, and successful paths call
 * onWidgetSelected followed by onDismiss.
 */
package com.welbebex.launcher.ui.screens

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welbebex.launcher.services.IconPackManager
import com.welbebex.launcher.services.WidgetHostManager
import com.welbebex.launcher.services.WidgetInfo
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * WELBEBEX Widget Seçici.
 * - Scrollable liste
 * - Seçilen widget büyük preview gösterir
 * - Boyut bilgisi (dp ve WELBEBEX grid)
 * - Arama
 */
@Composable
fun WidgetPickerScreen(
    onWidgetSelected: (appWidgetId: Int, spanX: Int, spanY: Int) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Kept in remember so getInstance is called once for as long as this composable stays in
    // composition, not on every recomposition.
    val hostManager = remember { WidgetHostManager.getInstance(context) }
    val widgets = remember { mutableStateOf<List<WidgetInfo>>(emptyList()) }
    val searchQuery = remember { mutableStateOf("") }
    val selectedWidget = remember { mutableStateOf<WidgetInfo?>(null) }
    // -1 means no widget ID is waiting on an activity result. It is set just before the bind or
    // configure activity launches so the result callbacks know which ID to report or free.
    val pendingWidgetId = remember { mutableIntStateOf(-1) }
    // Holds the grid spans for the pending ID while the configure activity runs. configLauncher
    // reports success only when both this and pendingWidgetId are set.
    val pendingSpanXY = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Stays true until the first load finishes. While true, the spinner shows and the widget count
    // is hidden.
    val isLoading = remember { mutableStateOf(true) }

    // ── Configuration Activity Launcher ────────────────────────────────────
    val configLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val id = pendingWidgetId.intValue
        // Read before the pending state is cleared below, because the clearing happens in this
        // same callback.
        val spans = pendingSpanXY.value
        // Success needs RESULT_OK plus a pending ID and spans. For example, id 42 with spans (2,
        // 1) and RESULT_OK calls onWidgetSelected(42, 2, 1).
        if (result.resultCode == android.app.Activity.RESULT_OK && id != -1 && spans != null) {
            onWidgetSelected(id, spans.first, spans.second)
        } else if (id != -1) {
            // On cancel or a missing span pair, the ID that was allocated and bound earlier goes
            // back to the host so no unused widget ID is left behind.
            hostManager.deleteId(id) // İptal edilirse ID'yi serbest bırak
        }
        // Pending state is reset on both paths so a later activity result can't be matched to this
        // ID, and the picker then closes either way.
        pendingWidgetId.intValue = -1
        pendingSpanXY.value = null
        onDismiss()
    }

    // ── Bind Activity Launcher (Sistem izin gerektirirse) ──────────────────
    val bindLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // The granted ID comes back in the result extras. If the data or the extra is missing,
            // the value falls back to -1 and the picker closes.
            val newId = result.data?.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1) ?: -1
            if (newId == -1) {
                onDismiss()
                return@rememberLauncherForActivityResult
            }
            // The slot is cleared once the bind is granted. It is filled again below only if a
            // configure activity still has to run.
            pendingWidgetId.intValue = -1
            
            // If the provider info for the new ID can't be read, the callback returns without
            // reporting or closing, and the list stays on screen.
            val info = hostManager.manager.getAppWidgetInfo(newId) ?: return@rememberLauncherForActivityResult
            // mapToSpans turns the provider info into a pair that is passed on as spanX (first)
            // and spanY (second).
            val spans = hostManager.mapToSpans(info)
            
            // A provider with a configure activity stores its ID and spans as pending and launches
            // that activity. configLauncher then finishes the flow.
            if (info.configure != null) {
                pendingWidgetId.intValue = newId
                pendingSpanXY.value = spans
                try {
                    val configIntent = Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).apply {
                        component = info.configure
                        putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, newId)
                    }
                    configLauncher.launch(configIntent)
                } catch (e: Exception) {
                    // If the configure activity can't be launched, the widget is still reported
                    // with its spans, only without configuration.
                    onWidgetSelected(newId, spans.first, spans.second)
                    onDismiss()
                }
            } else {
                // No configure activity, so the bound widget is reported right away and the picker
                // closes.
                onWidgetSelected(newId, spans.first, spans.second)
                onDismiss()
            }
        } else if (pendingWidgetId.intValue != -1) {
            // The user refused the bind: the ID allocated for it is freed, and the list stays open.
            hostManager.deleteId(pendingWidgetId.intValue)
            pendingWidgetId.intValue = -1
        }
    }

    // Widget'ları yükle
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this load once on entering composition, and the switch to
        // Dispatchers.IO keeps getInstalledWidgets off the main thread.
        withContext(Dispatchers.IO) {
            widgets.value = hostManager.getInstalledWidgets(context)
            // The loading flag is cleared only after the list is assigned, so the empty-state
            // check sees the loaded result, not the initial empty list.
            isLoading.value = false
        }
    }

    // The filter is recomputed only when the query or the loaded list changes. A blank query such
    // as "   " shows the whole list; otherwise "clock" matches a label "Clock" or a package
    // containing "clock". Editing the search field also clears the selected card.
    val filteredWidgets = remember(searchQuery.value, widgets.value) {
        if (searchQuery.value.isBlank()) widgets.value
        else widgets.value.filter {
            it.label.contains(searchQuery.value, ignoreCase = true) ||
            it.packageName.contains(searchQuery.value, ignoreCase = true)
        }
    }

    // usePlatformDefaultWidth = false lets the dialog fill the screen instead of the platform's
    // default dialog width. A back press or outside tap calls onDismiss.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(WelbebexTheme.colors.background.copy(alpha = 0.97f))
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // ── Header ──────────────────────────────────────────────
                Row(
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A narrow accent bar with only its right corners rounded, stretched to the
                    // header's 56dp height.
                    Box(modifier = Modifier.width(8.dp).fillMaxHeight().background(WelbebexTheme.colors.primary, RoundedCornerShape(topStart = 0.dp, topEnd = 4.dp, bottomEnd = 4.dp, bottomStart = 0.dp)))
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("WIDGET EKLE", color = WelbebexTheme.colors.primary, style = WelbebexTypography.titleLarge)
                        // The count is taken from the filtered list, so it follows the search
                        // text.
                        if (!isLoading.value) Text("${filteredWidgets.size} widget mevcut", color = WelbebexTheme.colors.onBackground.copy(0.5f), style = WelbebexTypography.labelSmall)
                    }
                    Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = WelbebexTheme.colors.error)) {
                        Text("KAPAT")
                    }
                }
                Spacer(Modifier.height(12.dp))

                // ── Arama ────────────────────────────────────────────────
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it; selectedWidget.value = null },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Widget ara...") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = WelbebexTheme.colors.onBackground,
                        unfocusedTextColor = WelbebexTheme.colors.onBackground,
                        focusedBorderColor = WelbebexTheme.colors.primary,
                        unfocusedBorderColor = WelbebexTheme.colors.primary.copy(alpha = 0.3f)
                    )
                )
                Spacer(Modifier.height(12.dp))

                // ── İçerik ───────────────────────────────────────────────
                if (isLoading.value) {
                    // Shown only while the first load is running.
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = WelbebexTheme.colors.primary)
                    }
                } else if (widgets.value.isEmpty()) {
                    // This branch checks the unfiltered list, so a search with no matches shows an
                    // empty list instead of this help text.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("Widget bulunamadı", color = WelbebexTheme.colors.primary, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelLarge)
                        // The shell command is built from this app's own package name, so it names
                        // the right package on any build.
                        Text("BIND_APPWIDGET izni genellikle sistem uygulamalarına verilir. Bu izni vermek için cihazınızda aşağıdaki komutu çalıştırın:\n\nadb shell appops set ${context.packageName} BIND_APPWIDGET allow\n\nveya launcher'ı sistem uygulaması olarak ayarlayın.", color = WelbebexTheme.colors.onBackground.copy(0.6f), style = WelbebexTypography.labelSmall, textAlign = TextAlign.Center)
                    }
                } else {
                    // fillMaxSize lets the list take the space left under the header and the
                    // search field, and it scrolls within that space.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The key joins package and class name so each provider keeps its own item
                        // state while the filter adds or removes rows. The item count comes from
                        // the filtered list.
                        items(
                            filteredWidgets.size,
                            key = { index: Int -> filteredWidgets[index].packageName + filteredWidgets[index].className }
                        ) { index: Int ->
                            val widget = filteredWidgets[index]
                            // Selection is found by equality with the stored WidgetInfo. Tapping a
                            // selected card sets selection back to null, so at most one card is
                            // expanded.
                            val isSelected = selectedWidget.value == widget
                            
                            // ── Widget satırı (detaylı liste) ─────────────────
                            WidgetCardRow(
                                widget = widget,
                                isSelected = isSelected,
                                onSelect = { selectedWidget.value = if (isSelected) null else widget },
                                onAdd = {
                                    selectedWidget.value = null
                                    // Widget ID oluştur ve bağla
                                    val widgetId = try {
                                        // If no ID can be allocated, the picker closes without
                                        // trying to bind.
                                        hostManager.allocateId()
                                    } catch (e: Exception) {
                                        onDismiss(); return@WidgetCardRow
                                    }
                                    val provider = widget.providerInfo
                                    val bound = hostManager.bindWidget(widgetId, provider)
                                    
                                    if (!bound) {
                                        // bindWidget returning false means the launcher lacks bind
                                        // permission, so the system dialog is asked to grant it
                                        // for this ID and provider; the result arrives in
                                        // bindLauncher, which frees the ID if the user refuses.
                                        pendingWidgetId.intValue = widgetId
                                        // If this launch throws, no result will come back, so the
                                        // catch below has to free the ID itself.
                                        try {
                                            val intent = Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_BIND).apply {
                                                putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                                                putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider.provider)
                                            }
                                            bindLauncher.launch(intent)
                                        } catch (e: Exception) { 
                                            // Frees the ID that could not be bound and closes the
                                            // picker.
                                            hostManager.deleteId(widgetId)
                                            onDismiss() 
                                        }
                                    } else {
                                        // Binding başarılı (yani sistem izni var)
                                        val spans = hostManager.mapToSpans(provider)
                                        // Same configure flow as in bindLauncher. The ID and spans
                                        // are stored first so configLauncher can report or free
                                        // them.
                                        if (provider.configure != null) {
                                            pendingWidgetId.intValue = widgetId
                                            pendingSpanXY.value = spans
                                            try {
                                                val configIntent = Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).apply {
                                                    component = provider.configure
                                                    putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                                                }
                                                configLauncher.launch(configIntent)
                                            } catch (e: Exception) { 
                                                // If the configure activity can't be started, the
                                                // widget is still reported with its spans.
                                                onWidgetSelected(widgetId, spans.first, spans.second)
                                                onDismiss() 
                                            }
                                        } else {
                                            // A bound provider without a configure activity is
                                            // reported right away.
                                            onWidgetSelected(widgetId, spans.first, spans.second)
                                            onDismiss()
                                        }
                                    }
                                }
                            )
                        }
                        // Trailing space so the last card doesn't sit flush against the bottom
                        // edge while scrolling.
                        item { Spacer(Modifier.height(16.dp)) }
                    }
                }
            }
        }
    }
}

// ── Detaylı widget kartı ──────────────────────────────────────────────────────
@Composable
private fun WidgetCardRow(
    widget: WidgetInfo,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onAdd: () -> Unit
) {
    val shape = RoundedCornerShape(12.dp)
    // The bitmap is cached per package name. The preview image is preferred over the icon, and a
    // failed conversion gives null, which shows the placeholders below.
    val previewBmp = remember(widget.packageName) {
        val d = widget.previewImage ?: widget.icon
        d?.let { try { IconPackManager.drawableToBitmap(it) } catch (e: Exception) { null } }
    }

    // A tap anywhere on the card calls onSelect. A selected card gets a tinted background and a
    // 2dp full-strength border instead of 1dp at low alpha.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isSelected) WelbebexTheme.colors.primary.copy(0.12f) else WelbebexTheme.colors.surface)
            .border(if (isSelected) 2.dp else 1.dp, if (isSelected) WelbebexTheme.colors.primary else WelbebexTheme.colors.primary.copy(0.2f), shape)
            .clickable { onSelect() }
    ) {
        // ── Önizleme alanı (sadece seçiliyse büyük) ──────────────────────────
        AnimatedVisibility(visible = isSelected, enter = expandVertically(), exit = shrinkVertically()) {
            // The large preview exists only while the card is selected, and it expands and
            // collapses vertically at a fixed 180dp height.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .background(WelbebexTheme.colors.background)
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // ContentScale.Fit keeps the whole preview visible inside the box without
                // cropping.
                if (previewBmp != null) {
                    Image(
                        bitmap = previewBmp.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // Shown when neither a preview image nor an icon could be turned into a
                    // bitmap.
                    Text("ÖNİZLEME YOK", color = WelbebexTheme.colors.onBackground.copy(0.3f), style = WelbebexTypography.labelSmall)
                }

                // Boyut bilgisi köşede
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(6.dp)
                ) {
                    // The recommended grid span is drawn over the preview's bottom-end corner on a
                    // mostly opaque surface-colored chip.
                    Text(
                        "${widget.recommendedSpanX}×${widget.recommendedSpanY} grid",
                        modifier = Modifier
                            .background(WelbebexTheme.colors.surface.copy(0.85f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                        color = WelbebexTheme.colors.primary,
                        fontWeight = FontWeight.Bold,
                        style = WelbebexTypography.labelSmall
                    )
                }
            }
        }

        // ── Bilgi satırı ─────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // İkon
            if (previewBmp != null) {
                // The same cached bitmap is reused as the row icon, cropped to a 44dp rounded
                // square.
                Image(bitmap = previewBmp.asImageBitmap(), contentDescription = null,
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)).background(WelbebexTheme.colors.background),
                    contentScale = ContentScale.Crop)
            } else {
                // An empty tinted square keeps the row layout the same when there is no bitmap.
                Box(Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)).background(WelbebexTheme.colors.primary.copy(0.15f)))
            }

            // İsim + boyut detayları
            Column(modifier = Modifier.weight(1f)) {
                // maxLines = 1 keeps long labels from growing the row.
                Text(widget.label, color = WelbebexTheme.colors.primary, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelLarge, maxLines = 1)
                // Only the last two segments of the package name are shown, so "com.example.clock"
                // becomes "example.clock". A name without dots is shown whole.
                Text(
                    widget.packageName.split(".").takeLast(2).joinToString("."),
                    color = WelbebexTheme.colors.onBackground.copy(0.4f),
                    style = WelbebexTypography.labelSmall,
                    maxLines = 1
                )
                // Boyut bilgisi
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The provider's minimum size in dp, shown next to the grid span that size was
                    // mapped to.
                    WidgetSizeBadge("${widget.minWidth}×${widget.minHeight}dp", WelbebexTheme.colors.onBackground.copy(0.3f))
                    // The grid span uses the tertiary color so it stands apart from the muted dp
                    // badge.
                    WidgetSizeBadge("→ ${widget.recommendedSpanX}×${widget.recommendedSpanY}", WelbebexTheme.colors.tertiary)
                }
            }

            // Ekle butonu (sadece seçiliyken)
            if (isSelected) {
                // The add button appears only on the selected card. It runs the allocate, bind and
                // configure flow in WidgetPickerScreen.
                Button(
                    onClick = onAdd,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = WelbebexTheme.colors.primary),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text("EKLE")
                }
            } else {
                // An unselected card shows only an arrow hint, so the card has to be selected
                // before a widget can be added.
                Text("▶", color = WelbebexTheme.colors.primary.copy(0.5f))
            }
        }
    }
}

/**
 * Draws a small label chip whose background uses the text color at 15% alpha, so each badge's tint
 * follows the color passed in.
 */
@Composable
private fun WidgetSizeBadge(text: String, color: Color) {
    Box(
        modifier = Modifier
            .background(color.copy(0.15f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(text, color = color, fontWeight = FontWeight.SemiBold, style = WelbebexTypography.labelSmall)
    }
}
