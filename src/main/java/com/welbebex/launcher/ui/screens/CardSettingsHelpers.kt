/*
 * Provides shared card-settings UI: a tappable row that shows a label and the assigned app, a
 * dialog listing launchable apps that returns a package name, and a dialog listing image albums
 * that returns an id and name. The app list is built once, during composition, from the package
 * manager. The album list starts empty and fills in after a background load hands the buckets back
 * on the main thread. Picking a row only calls the callback. Hiding a dialog is left to the
 * caller, which gets onDismiss for cancel, back or outside taps.
 */
package com.welbebex.launcher.ui.screens

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.welbebex.launcher.ui.components.loadImageBuckets
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads device album buckets and hands the result to [onLoaded] on the main thread. */
suspend fun loadAlbumBuckets(
    context: Context,
    onLoaded: (List<Triple<String, String, Int>>) -> Unit
) {
    // Runs on whatever dispatcher the caller uses. Only the hand-over below is moved to Main.
    val loaded = loadImageBuckets(context)
    // The result is handed over on the main thread, after loading finishes.
    withContext(Dispatchers.Main) { onLoaded(loaded) }
}

// ── ActionSettingRow ──────────────────────────────────────────────────────────
// Zeile mit Beschriftung und aktuell gewählter App, antippbar

@Composable
fun ActionSettingRow(
    label: String,
    currentApp: String,
    onClick: () -> Unit
) {
    // The whole 40dp row is the tap target. Because clickable comes before padding, the padded
    // edges also respond. Clip comes first so the background and ripple follow the rounded
    // corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(WelbebexColors.surfaceBright.copy(alpha = 0.5f))
            .clickable { onClick() }
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A thin blue bar, 3 by 16dp, marks the start of the row.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(16.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(WelbebexColors.blue)
        )
        Spacer(Modifier.width(10.dp))
        // The fixed 80dp width lines the value column up across stacked rows with labels of
        // different length.
        Text(label, style = WelbebexTypography.labelSmall,
            color = WelbebexColors.blue.copy(alpha = 0.8f), fontWeight = FontWeight.Bold,
            modifier = Modifier.width(80.dp))
        // "—" bzw. leer bedeutet: keine App zugewiesen
        Text(currentApp, style = WelbebexTypography.labelSmall,
            color = if (currentApp != "\u2014" && currentApp.isNotBlank()) Color.White else WelbebexColors.gray,
            maxLines = 1, modifier = Modifier.weight(1f))
        // A trailing chevron glyph shows that tapping the row opens a picker.
        Text("\u203a", color = WelbebexColors.gray, fontSize = 16.sp)
    }
}

// ── CardAppPickerDialog ───────────────────────────────────────────────────────
// Liste der installierten Apps zum Auswählen

@Composable
fun CardAppPickerDialog(
    packageManager: PackageManager,
    onDismiss: () -> Unit,
    onAppSelected: (String) -> Unit
) {
    // There are no remember keys, so the query runs once while the dialog stays composed,
    // synchronously on the main thread. Any exception from the query gives an empty list, and then
    // only the none option shows.
    val apps = remember {
        try {
            // MAIN with the LAUNCHER category matches the activities that a home screen would
            // list.
            val intent = Intent(Intent.ACTION_MAIN, null).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
            // From API 33 the ResolveInfoFlags overload is used, with MATCH_ALL widened to a long.
            // Older releases use the int overload with no flags.
            val activities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.queryIntentActivities(
                    intent, PackageManager.ResolveInfoFlags.of(
                        PackageManager.MATCH_ALL.toLong()
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.queryIntentActivities(intent, 0)
            }
            // Entries without activityInfo are dropped. distinctBy keeps the first activity per
            // package, so an app with several launcher activities appears once. Sorting on the
            // lowercased label makes the order case-insensitive.
            activities.mapNotNull { info ->
                val pkg = info.activityInfo?.packageName ?: return@mapNotNull null
                // If the label lookup fails, the last dot segment of the package stands in. For
                // example, "com.example.mail" becomes "mail".
                val label = try {
                    packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(pkg, 0)
                    ).toString()
                } catch (_: Exception) { pkg.substringAfterLast(".") }
                Pair(pkg, label)
            }
                .distinctBy { it.first }
                .sortedBy { it.second.lowercase() }
        } catch (_: Exception) { emptyList() }
    }

    // A back press or a tap outside the dialog calls onDismiss, the same as the cancel button.
    Dialog(onDismissRequest = onDismiss) {
        // The panel takes 72% of the available height. The clip comes before the background and
        // the border so both keep the 20dp corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.72f)
                .clip(RoundedCornerShape(20.dp))
                .background(WelbebexTheme.colors.background)
                .border(1.dp, Color.White.copy(alpha = 0.09f), RoundedCornerShape(20.dp))
        ) {
            // Header, weighted list and footer are stacked, so the weight(1f) list absorbs the
            // spare height and the cancel bar stays visible.
            Column(modifier = Modifier.fillMaxSize()) {
                // Header
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(WelbebexColors.blue)
                        .padding(horizontal = 20.dp, vertical = 14.dp)
                ) {
                    Text(WelbebexStrings.selectApp, style = WelbebexTypography.labelLarge,
                        color = Color.Black, fontWeight = FontWeight.Black)
                }
                // App-Liste
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(12.dp)
                ) {
                    // "Kein App" Option
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(WelbebexColors.red.copy(alpha = 0.12f))
                            .border(1.dp, WelbebexColors.red.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                            .clickable { onAppSelected("") }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This row passes an empty package, which ActionSettingRow shows as
                        // unassigned, in gray.
                        Text(WelbebexStrings.noneClear, style = WelbebexTypography.labelSmall,
                            color = WelbebexColors.red, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(8.dp))
                    // Only this inner column scrolls, so the none option stays pinned above the
                    // list.
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        apps.forEach { (pkg, label) ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(WelbebexColors.surfaceHigh.copy(alpha = 0.5f))
                                    .clickable { onAppSelected(pkg) }
                                    .padding(horizontal = 12.dp, vertical = 9.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(label, style = WelbebexTypography.labelSmall,
                                    color = Color.White, modifier = Modifier.weight(1f))
                                // The tag is the last package segment, uppercased. For example,
                                // "com.example.mail" becomes "MAIL". split always returns at least
                                // one element, so last() does not throw.
                                Text(pkg.split(".").last().uppercase(),
                                    color = WelbebexColors.gray, fontSize = 9.sp,
                                    style = WelbebexTypography.labelSmall)
                            }
                        }
                    }
                }
                // Abbrechen
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(WelbebexColors.surfaceLow)
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                ) {
                    // The cancel button only calls onDismiss and sends no selection.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(WelbebexColors.surfaceHigh)
                            .clickable { onDismiss() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(WelbebexStrings.cancel, color = WelbebexColors.gray,
                            fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
                    }
                }
            }
        }
    }
}

// ── CardAlbumPickerDialog ─────────────────────────────────────────────────────
// Lädt verfügbare Album-Ordner async und zeigt sie zur Auswahl

@Composable
fun CardAlbumPickerDialog(
    context: Context,
    onDismiss: () -> Unit,
    onAlbumSelected: (String?, String?) -> Unit   // (albumId, albumName)
) {
    // Album-Liste async laden (Triple: id, name, count)
    var buckets by remember { mutableStateOf<List<Triple<String, String, Int>>>(emptyList()) }
    // The Unit key runs the load once, when the dialog enters composition. The coroutine is
    // cancelled when the dialog leaves.
    LaunchedEffect(Unit) {
        // Loading runs off the main thread; loadAlbumBuckets calls back on the main thread, where
        // the callback assigns the Compose state.
        withContext(Dispatchers.IO) {
            // Each bucket is a Triple of id, name and image count, destructured in the list below.
            loadAlbumBuckets(context) { list ->
                buckets = list
            }
        }
    }

    // The layout matches CardAppPickerDialog, with a lavender header and album rows.
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.72f)
                .clip(RoundedCornerShape(20.dp))
                .background(WelbebexTheme.colors.background)
                .border(1.dp, Color.White.copy(alpha = 0.09f), RoundedCornerShape(20.dp))
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // Header
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(WelbebexColors.lavender)
                        .padding(horizontal = 20.dp, vertical = 14.dp)
                ) {
                    // The header text here is a literal rather than taken from WelbebexStrings like
                    // the other labels.
                    Text("SELECT ALBUM", style = WelbebexTypography.labelLarge,
                        color = Color.Black, fontWeight = FontWeight.Black)
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(12.dp)
                ) {
                    // ALL FAVORITES Option
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(WelbebexColors.blue.copy(alpha = 0.12f))
                            .border(1.dp, WelbebexColors.blue.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                            .clickable { onAlbumSelected(null, null) }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // ALL FAVORITES reports null for both the id and the name, with no album
                        // chosen.
                        Text("ALL FAVORITES", style = WelbebexTypography.labelSmall,
                            color = WelbebexColors.blue, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(8.dp))
                    // Until the load finishes, buckets is empty and only ALL FAVORITES is visible.
                    // A device with no buckets looks the same.
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        // A tap reports the bucket's id and display name together, in that order.
                        buckets.forEach { (id, name, count) ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(WelbebexColors.surfaceHigh.copy(alpha = 0.5f))
                                    .clickable { onAlbumSelected(id, name) }
                                    .padding(horizontal = 12.dp, vertical = 9.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(name, style = WelbebexTypography.labelSmall,
                                    color = Color.White, modifier = Modifier.weight(1f))
                                // The image count from the Triple is shown small and gray at the
                                // right edge.
                                Text(count.toString(), color = WelbebexColors.gray, fontSize = 9.sp,
                                    style = WelbebexTypography.labelSmall)
                            }
                        }
                    }
                }
                // Cancel
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(WelbebexColors.surfaceLow)
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                ) {
                    // Tapping cancel only calls onDismiss. onAlbumSelected is not called.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(WelbebexColors.surfaceHigh)
                            .clickable { onDismiss() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(WelbebexStrings.cancel, color = WelbebexColors.gray,
                            fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
                    }
                }
            }
        }
    }
}
