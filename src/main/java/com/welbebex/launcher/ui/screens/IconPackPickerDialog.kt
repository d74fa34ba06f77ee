/*
 * Shows a dialog for choosing an icon pack, and optionally one icon from it, and reports the
 * choice through the onSelected callback. On first composition a background scan builds a sorted
 * list of packages whose activities answer a theme intent. Choosing a row stores it as the
 * selected pack. That selection keys a second effect, which reads the pack's appfilter XML and
 * keeps the drawable names that resolve to real resources. The header, body and buttons all branch
 * on whether a pack is selected, so that one state value moves the dialog between the pack list
 * and the icon grid, and each grid cell loads and scales its own icon off the main thread.
 */
package com.welbebex.launcher.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import com.welbebex.launcher.services.IconPackInfo
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import java.util.Locale

/**
 * İkon paketi seçici.
 *
 * Önce yüklü paketler listelenir; bir paket seçilince paketin ikonları ızgarada
 * gösterilir ve seçilen ikon için lambda (pkg, drawableName) ile çağrılır.
 * [allowGlobalSelection] = true ise açık paket için ayrıca "BU PAKETİ SEÇ" butonu
 * gösterilir; basılınca lambda (pkg, "") ile çağrılır.
 */
@Composable
fun IconPackPickerDialog(
    onDismiss: () -> Unit,
    onSelected: (packPackage: String, drawableName: String) -> Unit,
    allowGlobalSelection: Boolean = false
) {
    val context = LocalContext.current
    // Filled only by the first effect; until the scan finishes it stays empty, so the no-packs
    // message can show for a moment before the packs appear.
    var installedPacks by remember { mutableStateOf<List<IconPackInfo>>(emptyList()) }
    // Null means the pack list is showing; a non-null value switches every branch below to that
    // pack's icon grid and restarts the drawable effect.
    var selectedPack by remember { mutableStateOf<IconPackInfo?>(null) }
    var drawableNames by remember { mutableStateOf<List<String>>(emptyList()) }
    // Set while the drawable effect for the current pack runs; the grid body shows a spinner while
    // it is true.
    var isLoadingDrawables by remember { mutableStateOf(false) }

    // Keyed on Unit, so the scan runs once each time the dialog enters composition, on the IO
    // dispatcher because package-manager queries can block.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            val pm = context.packageManager
            val query = android.content.Intent("org.adw.launcher.THEMES")
            // Each matching activity is mapped to an IconPackInfo; a lookup that throws becomes
            // null through getOrNull and is dropped by mapNotNull.
            val discovered = pm.queryIntentActivities(
                query,
                android.content.pm.PackageManager.GET_META_DATA
            ).mapNotNull { info ->
                runCatching {
                    val pkgInfo = pm.getPackageInfo(info.activityInfo.packageName, 0)
                    val appInfo = pm.getApplicationInfo(pkgInfo.packageName, 0)
                    val name = pm.getApplicationLabel(appInfo).toString()
                    val icon = appInfo.loadIcon(pm)
                    IconPackInfo(
                        packageName = appInfo.packageName,
                        name = name,
                        icon = icon
                    )
                }.getOrNull()
            }.distinctBy { it.packageName }.sortedBy { it.name.lowercase(Locale.ROOT) }

            installedPacks = discovered
        }
    }

    // Seçili paket değişince drawable listesini yükle
    LaunchedEffect(selectedPack) {
        // Keyed on selectedPack, so a new selection cancels a running load and starts again, while
        // the null case (back to the list) stops here.
        val pack = selectedPack ?: return@LaunchedEffect
        isLoadingDrawables = true
        withContext(Dispatchers.IO) {
            runCatching {
                val pm = context.packageManager
                val res = pm.getResourcesForApplication(pack.packageName)
                val pkgName = pack.packageName
                val xmlId = pm.getResourcesForApplication(pkgName)
                    .getIdentifier("appfilter", "xml", pkgName)

                // getIdentifier returns 0 when the package has no appfilter XML resource, which
                // leaves the list empty and makes the grid show its not-found message.
                if (xmlId == 0) {
                    drawableNames = emptyList()
                    return@runCatching
                }
                val parser = res.getXml(xmlId)
                // A set, so a drawable named by several items appears only once.
                val seen = mutableSetOf<String>()
                try {
                    var event = parser.eventType
                    // Walks every event; only item start tags with a non-blank drawable attribute
                    // count, and a name is kept only if the pack has a drawable resource of that
                    // name. Example: items naming a, b, a and one name with no drawable give [a,
                    // b].
                    while (event != XmlPullParser.END_DOCUMENT) {
                        if (event == XmlPullParser.START_TAG && parser.name == "item") {
                            val dr = parser.getAttributeValue(null, "drawable")
                            if (!dr.isNullOrBlank()) {
                                val resId = res.getIdentifier(dr, "drawable", pkgName)
                                if (resId != 0) seen += dr
                            }
                        }
                        event = parser.next()
                    }
                } finally {
                    // The parser holds a native block until it is closed, also on a failure.
                    parser.close()
                }
                // Sorted alphabetically so the grid order does not depend on the order of entries
                // in the XML.
                drawableNames = seen.sorted()
            }.onFailure {
                // Any exception from resource lookup or parsing leaves an empty list, which is
                // shown the same way as a missing appfilter.
                drawableNames = emptyList()
            }
        }
        // Reached whether the block succeeded or failed, because runCatching catches the error
        // instead of letting it leave the effect.
        isLoadingDrawables = false
    }

    Dialog(onDismissRequest = onDismiss) {
        // The dialog takes the full width and 85% of the window height, with the body weighted so
        // the close button stays at the bottom.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.85f)
                .clip(RoundedCornerShape(16.dp))
                .background(WelbebexColors.black)
                .padding(2.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(WelbebexColors.black)
                    .padding(16.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The back link appears only while a pack is open.
                    if (selectedPack != null) {
                        Text(
                            "← GERİ",
                            color = WelbebexColors.orange,
                            style = WelbebexTypography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .clickable {
                                    // Clearing the names as well means the next pack's grid starts
                                    // from an empty list rather than the previous pack's icons.
                                    selectedPack = null
                                    drawableNames = emptyList()
                                }
                                .padding(end = 12.dp)
                        )
                    }
                    // Weight 1 lets the title take whatever space the back link and the optional
                    // button leave.
                    Text(
                        if (selectedPack == null) "İKON PAKETİ SEÇ"
                        else selectedPack!!.name.uppercase(),
                        color = WelbebexColors.orange,
                        style = WelbebexTypography.titleLarge,
                        modifier = Modifier.weight(1f)
                    )
                    // The whole-pack button needs both the global mode and an open pack.
                    if (allowGlobalSelection && selectedPack != null) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(WelbebexColors.blue.copy(alpha = 0.2f))
                                .clickable {
                                    // An empty drawable name tells the caller that the whole pack
                                    // was chosen rather than one icon.
                                    onSelected(selectedPack!!.packageName, "")
                                }
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                        ) {
                            Text(
                                "BU PAKETİ SEÇ",
                                color = WelbebexColors.blue,
                                style = WelbebexTypography.labelSmall,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))

                // The body branches on selectedPack: the pack list when it is null, the icon grid
                // otherwise.
                if (selectedPack == null) {
                    // PAKET LİSTESİ
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The heading row exists only in global mode.
                        if (allowGlobalSelection) {
                            item {
                                Text(
                                    "TÜM PAKETLER",
                                    color = WelbebexColors.white,
                                    style = WelbebexTypography.labelSmall,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(vertical = 4.dp)
                                )
                            }
                        }
                        // The empty-state message is used only when no pack is known and global
                        // selection is off; in global mode an empty list emits just the heading.
                        if (installedPacks.isEmpty() && !allowGlobalSelection) {
                            item {
                                noPacksMessage()
                            }
                        } else {
                            // Clicking a row sets selectedPack, which starts the drawable effect
                            // for that pack.
                            items(installedPacks) { pack ->
                                PackRow(pack = pack, onClick = { selectedPack = pack })
                            }
                        }
                    }
                } else {
                    // İKON IZGARASI
                    if (isLoadingDrawables) {
                        // While loading, a centred spinner fills the weighted body space.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            androidx.compose.material3.CircularProgressIndicator(
                                color = WelbebexColors.orange
                            )
                        }
                    } else if (drawableNames.isEmpty()) {
                        // An empty list after loading covers three cases: a missing appfilter, a
                        // failed parse, and a file whose items name no existing drawables.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            androidx.compose.material3.Text(
                                "Bu pakette appfilter.xml bulunamadı.",
                                color = WelbebexColors.white.copy(alpha = 0.5f),
                                style = WelbebexTypography.bodyMedium
                            )
                        }
                    } else {
                        // Count of the names that resolved, for example "3 ikon" for [a, b, c].
                        androidx.compose.material3.Text(
                            "${drawableNames.size} ikon",
                            color = WelbebexColors.white.copy(alpha = 0.4f),
                            style = WelbebexTypography.labelSmall,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                        // Four fixed columns, with each cell made square by aspectRatio, so the
                        // cell size follows the dialog width.
                        androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
                            columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(4),
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Each cell gets the package name so it can load its own drawable; a
                            // click passes the package and the drawable name to onSelected.
                            items(drawableNames) { name ->
                                DrawableCell(
                                    packPackage = selectedPack!!.packageName,
                                    drawableName = name,
                                    onClick = {
                                        onSelected(selectedPack!!.packageName, name)
                                    }
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Calls the same onDismiss as a dismissal from outside the dialog.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.red)
                ) { closeButtonContent() }
            }
        }
    }
}

/**
 * Shown in the pack list when the scan has found nothing and global selection is off.
 */
@Composable
private fun noPacksMessage() {
    Text(
        "Yüklü ikon paketi bulunamadı.",
        color = WelbebexColors.white.copy(alpha = 0.5f),
        style = WelbebexTypography.bodyMedium,
        modifier = Modifier.padding(vertical = 24.dp)
    )
}

/**
 * The close label comes from the shared strings object rather than a literal.
 */
@Composable
private fun closeButtonContent() {
    Text(WelbebexStrings.close, fontWeight = FontWeight.Bold)
}

/**
 * One clickable pack entry with the icon, the label, the package name and a trailing chevron.
 */
@Composable
private fun PackRow(pack: IconPackInfo, onClick: () -> Unit) {
    // bitmap'i remember ile önbelleğe al — her recomposition'da yeniden çözme
    // The bitmap is remembered per package name, so the drawable is converted once rather than on
    // every recomposition.
    val bitmap = remember(pack.packageName) {
        try {
            // Converted at a fixed 64x64; a drawable that cannot be converted gives null, and the
            // row is then drawn without an image.
            pack.icon.toBitmap(width = 64, height = 64)
        } catch (e: Exception) {
            null
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(WelbebexColors.darkGray)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(40.dp)
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                pack.name,
                color = WelbebexColors.white,
                fontWeight = FontWeight.Bold
            )
            // maxLines = 1 stops a long package name from making the row taller.
            Text(
                pack.packageName,
                color = WelbebexColors.white.copy(alpha = 0.4f),
                style = WelbebexTypography.labelSmall,
                maxLines = 1
            )
        }
        androidx.compose.material3.Text(
            "›",
            color = WelbebexColors.orange,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * One grid square that loads its icon on its own and shows a small spinner until the bitmap is
 * ready.
 */
@Composable
private fun DrawableCell(
    packPackage: String,
    drawableName: String,
    onClick: () -> Unit
) {
    // Context'i bir kez al — Composable içinde defalarca çağırma
    val context = LocalContext.current
    // Keyed on both inputs, so a cell reused for another name starts again from null and shows the
    // spinner.
    var bitmap by remember(packPackage, drawableName) { mutableStateOf<Bitmap?>(null) }

    // Arka plan iş parçacığında ikonu yükle, ana thread'i blokalamadan
    LaunchedEffect(packPackage, drawableName) {
        // Restarted on the same keys as the bitmap state; the pack's resources are looked up by
        // name, and the drawable is scaled to 96x96 before it is stored.
        withContext(Dispatchers.IO) {
            runCatching {
                val res = context.packageManager
                    .getResourcesForApplication(packPackage)
                val resId = res.getIdentifier(drawableName, "drawable", packPackage)
                // When there is no matching resource, or a lookup throws inside runCatching,
                // bitmap stays null and the cell keeps showing its spinner.
                if (resId != 0) {
                    val d = res.getDrawable(resId, null)
                    bitmap = d.toBitmap(96, 96)
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(WelbebexColors.darkGray)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Image returns Unit rather than null, so the elvis branch runs only when there is no
        // bitmap yet.
        bitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = drawableName,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(6.dp)
            )
        } ?: androidx.compose.material3.CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = WelbebexColors.orange,
            strokeWidth = 2.dp
        )
    }
}
