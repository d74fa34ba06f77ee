/*
 * Renders one department's apps as a collapsible card: a colored header, an optional color-picker
 * strip, and the app tiles in either a four-column grid or a list. DepartmentCard does not store
 * the expand or view-mode state itself. It reads DeptCardState and reports every toggle through
 * onStateChange, so nothing changes until the caller stores the new state and passes it back. The
 * only local state is whether the color picker is open. A per-card color chosen in DeptColorPicker
 * is written to UserPreferences under the department id, and DepartmentCard reads it back, falling
 * back to the theme primary. AppIconView loads each icon off the main thread and shares the
 * results through a cache keyed by icon pack and package.
 */
package com.welbebex.launcher.ui.screens

import android.graphics.Color as AndroidColor
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.welbebex.launcher.data.AppDepartment
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.IconPackManager
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── Uygulama ikonu composable ─────────────────────────────────────────────────

@Composable
private fun AppIconView(packageName: String, label: String, accentColor: Color, sizeDp: Int) {
    val context     = LocalContext.current
    // Reading the current pack here feeds it into the cache key and into the remember and
    // LaunchedEffect keys, so switching packs forces a fresh load instead of showing the old
    // pack's bitmap.
    val packId      = IconPackManager.currentPack.value
    val cacheKey    = "$packId:$packageName"   // paket değişince cache yenilenir

    // Starts from the cached bitmap when one exists, so a tile that recomposes or scrolls back
    // into view shows its icon at once with no placeholder flash. Keying on both values stops a
    // slot reused for another app or pack from keeping a stale bitmap.
    var bitmap by remember(packageName, packId) {
        mutableStateOf(iconCache[cacheKey])
    }

    // Runs once per package and pack pair, and does nothing when the cache already supplied the
    // bitmap. If the tile leaves composition mid-load, the effect is cancelled and nothing is
    // stored.
    LaunchedEffect(packageName, packId) {
        if (bitmap == null) {
            val loaded = withContext(Dispatchers.IO) {
                // Any exception from the lookup or the conversion becomes null here instead of
                // crashing composition. The caller then keeps the letter placeholder. getIcon
                // itself falls back to the app's own icon when the pack has none.
                runCatching {
                    // Rasterised at a fixed 128×128 px whatever sizeDp is, so one cached bitmap
                    // serves both the 48 dp grid tile and the 38 dp list tile, and
                    // ContentScale.Fit scales it down.
                    IconPackManager.getIcon(context, packageName)
                        .toBitmap(128, 128)
                        .asImageBitmap()
                }.getOrNull()
            }
            // A failed load is not cached, so the tile tries again the next time it enters
            // composition.
            if (loaded != null) {
                iconCache[cacheKey] = loaded   // cache key = "pakId:packageName"
                bitmap = loaded
            }
        }
    }

    // The corner radius is 22% of the tile size: 48 dp gives about 10.6 dp corners, and 38 dp
    // gives about 8.4 dp.
    Box(
        modifier = Modifier
            .size(sizeDp.dp)
            .clip(RoundedCornerShape((sizeDp * 0.22f).dp))
            .background(WelbebexColors.surfaceBright),
        contentAlignment = Alignment.Center
    ) {
        // Copied to a local val because a delegated var cannot be smart-cast after the null check.
        val bmp = bitmap
        if (bmp != null) {
            Image(
                bitmap = bmp,
                contentDescription = label,
                modifier = Modifier.fillMaxSize().padding(2.dp),
                contentScale = ContentScale.Fit
            )
        } else {
            // Placeholder shown while loading or after a failure: the label's first character,
            // uppercased, in the accent color. The font is 38% of the tile size, for example 48
            // gives 18.24 sp. An empty label shows no text.
            Text(
                text = label.take(1).uppercase(),
                color = accentColor,
                fontSize = (sizeDp * 0.38f).sp,
                fontWeight = FontWeight.Black
            )
        }
    }
}

// ── Ana DepartmentCard ────────────────────────────────────────────────────────

/** Daraltılmış kartta gösterilecek uygulama sayısı (grid'de 2×4) */
private const val HALF_OPEN_COUNT = 8

/**
 * Draws one department card from the state the caller passes in. The header tap, the "+N MORE"
 * strip and the view toggle only emit copies of that state through onStateChange. The caller must
 * keep the returned state for any of them to take effect.
 */
@Composable
fun DepartmentCard(
    department: AppDepartment,
    apps: List<AppInfo>,
    state: DeptCardState,
    onStateChange: (DeptCardState) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongPress: ((AppInfo) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // An empty department produces no layout at all rather than an empty card, so it takes no
    // space in the parent.
    if (apps.isEmpty()) return

    val context     = LocalContext.current
    // remember keeps one preferences handle for the life of this card instead of looking it up on
    // every recomposition.
    val prefs       = remember { UserPreferences.getInstance(context) }
    val cornerDp    = prefs.cardCornerRadius
    val cardShape   = RoundedCornerShape(cornerDp.dp)

    // WelbebexTheme.colors.primary: tema değişince kart renkleri güncellenir
    val savedHex = prefs.deptCardColors[department.id]

    val themePrimary = WelbebexTheme.colors.primary
    // parseColor throws on a string it cannot read. The catch turns that into null, so a bad
    // stored entry falls back to the theme color instead of crashing the screen.
    val customColor: Color? = remember(savedHex, themePrimary) {
        savedHex?.let { hex ->
            try {
                Color(AndroidColor.parseColor(hex))
            } catch (e: Exception) {
                null
            }
        }
    }

    // A valid custom color wins. Otherwise the accent follows the current theme primary.
    val accent    = customColor ?: WelbebexTheme.colors.primary
    val surface   = WelbebexTheme.colors.surface
    val onSurface = WelbebexTheme.colors.onSurface

    // A collapsed card shows the first eight apps in the order given. For example, 11 apps
    // collapsed shows 8, and the footer reads "+3 MORE". With 8 or fewer apps, hasMore is false:
    // the header is not clickable and no arrow or footer appears, so expanded and collapsed look
    // the same.
    val visibleApps = if (state.isExpanded) apps else apps.take(HALF_OPEN_COUNT)
    val hasMore     = apps.size > HALF_OPEN_COUNT

    // Renk seçici açık/kapalı
    var showColorPicker by remember { mutableStateOf(false) }

    // Animasyonlu ok yönü
    val arrowAngle by animateFloatAsState(
        targetValue    = if (state.isExpanded) 180f else 0f,
        animationSpec  = tween(220),
        label          = "arrow"
    )

    // Palet rengine göre kontrast rengi — reaktif olsun
    val onAccent = remember(accent) {
        // Luma uses the 0.299/0.587/0.114 weights over the 0–1 channels, ignoring alpha. Above 0.5
        // counts as a light header and gets black text. For example, #FFCC00 gives 0.299 +
        // 0.587×0.8 ≈ 0.77, which means black, and #CC0000 gives 0.8×0.299 ≈ 0.24, which means
        // white.
        val l = accent.red * 0.299f + accent.green * 0.587f + accent.blue * 0.114f
        if (l > 0.5f) Color.Black else Color.White
    }

    // Clipping before the background makes both the surface fill and the header's accent band
    // follow the rounded card shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(surface),
        verticalArrangement = Arrangement.Top,   // tepe hizalı (boşluk altta)
        horizontalAlignment = Alignment.Start
    ) {

        // ── Başlık ───────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(accent)
                .clickable(enabled = hasMore) {
                    // Tapping anywhere on the header toggles expansion, but only when apps are
                    // hidden. The arrow box below has no click handler of its own and only shows
                    // the direction.
                    onStateChange(state.copy(isExpanded = !state.isExpanded))
                }
                .padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text          = department.label.uppercase(),
                modifier      = Modifier.weight(1f),
                color         = onAccent,
                fontSize      = 13.sp,
                fontWeight    = FontWeight.Black,
                letterSpacing = 2.sp,
                overflow      = TextOverflow.Ellipsis,
                maxLines      = 1
            )

            // Uygulama sayısı rozeti
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(onAccent.copy(alpha = 0.2f))
                    .padding(horizontal = 7.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The badge counts all apps in the department, not just the visible ones.
                Text(
                    "${apps.size}",
                    color      = onAccent,
                    fontSize   = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.width(6.dp))

            // Renk seçici butonu
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(onAccent.copy(alpha = 0.15f))
                    .clickable { showColorPicker = !showColorPicker },
                contentAlignment = Alignment.Center
            ) {
                // This button has its own clickable, so the tap is consumed here. It opens or
                // closes the picker without also toggling the header's expansion.
                Text("🎨", fontSize = 13.sp)
            }

            Spacer(Modifier.width(4.dp))

            // Grid/List toggle butonu
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(onAccent.copy(alpha = 0.15f))
                    .clickable {
                        // Flips between GRID and LIST. copy changes only viewMode, so the expanded
                        // flag is kept.
                        onStateChange(
                            state.copy(
                                viewMode = if (state.viewMode == DeptViewMode.GRID)
                                    DeptViewMode.LIST else DeptViewMode.GRID
                            )
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                // The glyph reflects the current mode, not the mode a tap will switch to.
                Text(
                    text     = if (state.viewMode == DeptViewMode.GRID) "⊞" else "≡",
                    color    = onAccent,
                    fontSize = 15.sp
                )
            }

            // Aşağı ok (genişlet/daralt için)
            if (hasMore) {
                Spacer(Modifier.width(4.dp))
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(onAccent.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) {
                    // arrowAngle animates between 0 and 180 degrees over 220 ms, so the downward
                    // triangle points up while the card is expanded.
                    Text(
                        "▼",
                        modifier = Modifier.rotate(arrowAngle),
                        color    = onAccent,
                        fontSize = 11.sp
                    )
                }
            }
        }

        // ── Renk seçici paneli ───────────────────────────────────────────────
        AnimatedVisibility(
            visible = showColorPicker,
            enter   = expandVertically(),
            exit    = shrinkVertically()
        ) {
            // The theme swatch passes null, which removes the stored color. Any other swatch
            // stores its hex under this department's id. The panel closes after either choice.
            // savedHex is passed in so the matching swatch shows the check mark.
            DeptColorPicker(
                currentHex     = savedHex,
                onColorSelected = { hex ->
                    if (hex == null) prefs.clearDeptCardColor(department.id)
                    else             prefs.setDeptCardColor(department.id, hex)
                    showColorPicker = false
                }
            )
        }

        // ── Uygulama ızgarası ────────────────────────────────────────────────
        if (state.viewMode == DeptViewMode.GRID) {
            // Both views receive visibleApps, so the eight-app cap applies equally to grid and
            // list.
            AppGrid(
                apps        = visibleApps,
                accent      = accent,
                textColor   = onSurface,
                onAppClick  = onAppClick,
                onAppLongPress = onAppLongPress
            )
        } else {
            AppList(
                apps        = visibleApps,
                accent      = accent,
                textColor   = onSurface,
                onAppClick  = onAppClick,
                onAppLongPress = onAppLongPress
            )
        }

        // ── "+N MORE" göstergesi ─────────────────────────────────────────────
        AnimatedVisibility(
            visible = hasMore && !state.isExpanded,
            enter   = expandVertically(),
            exit    = shrinkVertically()
        ) {
            // This strip can only expand the card. Collapsing is done from the header.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(accent.copy(alpha = 0.1f))
                    .clickable { onStateChange(state.copy(isExpanded = true)) }
                    .padding(vertical = 7.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    repeat(3) {
                        Box(
                            modifier = Modifier
                                .size(4.dp).clip(CircleShape)
                                .background(accent.copy(alpha = 0.4f))
                        )
                    }
                    // apps.size - HALF_OPEN_COUNT is positive whenever this strip can be shown,
                    // because its visibility requires hasMore.
                    Text(
                        "+${apps.size - HALF_OPEN_COUNT} MORE",
                        color         = accent.copy(alpha = 0.8f),
                        fontSize      = 10.sp,
                        fontWeight    = FontWeight.Bold,
                        letterSpacing = 1.5.sp
                    )
                }
            }
        }
    }
}

// ── Grid görünümü (4 sütun) ───────────────────────────────────────────────────

@Composable
private fun AppGrid(
    apps: List<AppInfo>,
    accent: Color,
    textColor: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongPress: ((AppInfo) -> Unit)?
) {
    // 4 sütunlu manuel grid: Column + Row
    val cols    = 4
    // Ceiling division: 8 apps give 2 rows, 9 give 3, and 0 give none.
    val rows    = (apps.size + cols - 1) / cols
    val gap     = 4.dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalAlignment = Alignment.Start
    ) {
        for (row in 0 until rows) {
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment     = Alignment.Top
            ) {
                for (col in 0 until cols) {
                    // Row-major index. For example, row 1, column 2 is index 6.
                    val idx = row * cols + col
                    if (idx < apps.size) {
                        val app = apps[idx]
                        // weight(1f) gives each of the four cells an equal share of the row.
                        // Without onAppLongPress, a long press is still recognised but does
                        // nothing.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .combinedClickable(
                                    onClick     = { onAppClick(app) },
                                    onLongClick = { onAppLongPress?.invoke(app) }
                                )
                                .padding(horizontal = 3.dp, vertical = 6.dp),
                            verticalArrangement   = Arrangement.spacedBy(5.dp),
                            horizontalAlignment   = Alignment.CenterHorizontally
                        ) {
                            AppIconView(
                                packageName = app.packageName,
                                label       = app.label,
                                accentColor = accent,
                                sizeDp      = 48
                            )
                            Text(
                                text      = app.label,
                                color     = textColor.copy(alpha = 0.75f),
                                fontSize  = 9.sp,
                                textAlign = TextAlign.Center,
                                overflow  = TextOverflow.Ellipsis,
                                maxLines  = 1
                            )
                        }
                    } else {
                        // Empty trailing cells take the same weight as tiles. A short last row
                        // keeps its tiles aligned with the columns above instead of stretching
                        // them.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

// ── Liste görünümü ────────────────────────────────────────────────────────────

@Composable
private fun AppList(
    apps: List<AppInfo>,
    accent: Color,
    textColor: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongPress: ((AppInfo) -> Unit)?
) {
    Column(
        modifier            = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The index is used only to leave out the divider after the last row.
        apps.forEachIndexed { idx, app ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .combinedClickable(
                        onClick     = { onAppClick(app) },
                        onLongClick = { onAppLongPress?.invoke(app) }
                    )
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                AppIconView(
                    packageName = app.packageName,
                    label       = app.label,
                    accentColor = accent,
                    sizeDp      = 38
                )
                Column(
                    modifier            = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text       = app.label,
                        color      = textColor,
                        fontSize   = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow   = TextOverflow.Ellipsis,
                        maxLines   = 1
                    )
                    // The secondary line is the text after the last dot. For example,
                    // "com.example.mail" shows "mail". A name with no dot is shown whole.
                    Text(
                        text     = app.packageName.substringAfterLast("."),
                        color    = textColor.copy(alpha = 0.45f),
                        fontSize = 9.sp,
                        maxLines = 1
                    )
                }
                // A thin accent bar at the trailing edge of each row ties the list to the card
                // color.
                Box(
                    modifier = Modifier
                        .width(3.dp).height(32.dp)
                        .clip(RoundedCornerShape(1.5.dp))
                        .background(accent.copy(alpha = 0.35f))
                )
            }
            if (idx < apps.lastIndex) {
                // The divider is inset 66 dp from the start: 14 dp row padding, plus the 38 dp
                // icon, plus 12 dp spacing. That lines it up under the text column. Padding comes
                // before background, so only the inset span is painted.
                Box(
                    modifier = Modifier
                        .fillMaxWidth().height(1.dp)
                        .padding(start = 66.dp, end = 14.dp)
                        .background(textColor.copy(alpha = 0.08f))
                )
            }
        }
    }
}

// ── Renk seçici ──────────────────────────────────────────────────────────────

// Kart bağımsız renk seçenekleri listesi (hex null = tema rengi)
private val DEPT_COLORS = listOf(
    null      to "Tema",
    "#FF7700" to "Turuncu",
    "#4499FF" to "Mavi",
    "#44BB88" to "Yeşil",
    "#CC0000" to "Kırmızı",
    "#AA44FF" to "Mor",
    "#FF44AA" to "Pembe",
    "#FFCC00" to "Sarı",
    "#00CCCC" to "Cyan",
    "#FF6644" to "Mercan",
    "#FFFFFF" to "Beyaz",
    "#888888" to "Gri"
)

/**
 * Firma kart renk seçici.
 *
 * @param currentHex   Şu anda seçili renk (null = tema rengi)
 * @param onColorSelected Kullanıcı yeni renk seçtiğinde çağrılır; null gönderilirse tema rengine döner
 */
@Composable
private fun DeptColorPicker(
    currentHex: String?,
    onColorSelected: (String?) -> Unit
) {
    // Tema rengi: hex değeri olmayan seçenekte gösterilir
    val themeAccent = WelbebexTheme.colors.primary

    // A LazyRow lets the twelve swatches scroll sideways when they are wider than the card.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .background(WelbebexColors.surfaceLow)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(DEPT_COLORS.size) { index ->
            val (hex, colorLabel) = DEPT_COLORS[index]
            // With no stored color, null equals the theme entry's null, so the theme swatch is
            // selected. The comparison is exact string equality, so a stored hex written in
            // different letter case matches no swatch.
            val isSelected = currentHex == hex
            // The theme entry, and any entry whose hex fails to parse, is drawn in the theme
            // primary color.
            val color = hex?.let { h ->
                runCatching { Color(AndroidColor.parseColor(h)) }.getOrNull()
            } ?: themeAccent

            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(color)
                    .then(
                        if (isSelected) Modifier.border(2.dp, Color.White, CircleShape)
                        else Modifier
                    )
                    .clickable { onColorSelected(hex) },
                contentAlignment = Alignment.Center
            ) {
                // Only the selected swatch gets the white ring and check mark. Tapping it again
                // calls onColorSelected with the same value.
                if (isSelected) {
                    Text("✓", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
