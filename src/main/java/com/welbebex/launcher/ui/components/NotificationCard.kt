/*
 * A launcher card that lists recent notifications, filtered by the apps chosen in its config. It
 * collects two flows from NotificationState: a per-package count map and a list of recent items.
 * It also checks whether this package is an enabled notification listener. Without that access the
 * card becomes a prompt that opens the system settings screen. With access it shows a header of
 * per-app badges, a divider, and up to the configured number of rows. AppBadge loads each app icon
 * on its own coroutine, and NotificationRow and Divider are plain layout helpers.
 */
package com.welbebex.launcher.ui.components

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.services.NotificationItem
import com.welbebex.launcher.services.NotificationState
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders either the permission prompt or the notification list, chosen by hasAccess. It
 * recomposes whenever either NotificationState flow emits. cornerRadius is in dp and
 * backgroundColor is the accent for fills, borders and badges.
 */
@Composable
fun NotificationCard(
    config: CardConfig,
    modifier: Modifier = Modifier,
    backgroundColor: Color = WelbebexColors.violet,
    cornerRadius: Int = 12,
    onLongPress: () -> Unit = {},
) {
    val context = LocalContext.current
    // A map from package name to count; the header badges read it by package and destructure its
    // entries as (package, count).
    val notifCounts by NotificationState.counts.collectAsState()
    val recentNotifs by NotificationState.recent.collectAsState()
    val isGlass = WelbebexTheme.colors.isGlass

    // Check if we have notification access permission
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()
    val hasAccess = remember(lifecycleState) {
        // Read again at each lifecycle change, so a grant made in settings shows when the user
        // comes back to the launcher.
        NotificationManagerCompat.getEnabledListenerPackages(context)
            .contains(context.packageName)
    }

    // App filter: an empty list means notifications from all apps are shown
    val watchedApps = config.notificationApps
    // Clamped so the row count stays between one and ten: a config of 0 gives 1, and 25 gives 10.
    val maxItems = config.notificationMaxCount.coerceIn(1, 10)

    // The filter runs before take, so the limit counts only matching items and keeps the order of
    // recent. With watched [a], recent [b, a, a, b, a] and a limit of 2, the result is [a, a].
    val visibleNotifs: List<NotificationItem> = recentNotifs
        .filter { watchedApps.isEmpty() || it.packageName in watchedApps }
        .take(maxItems)

    // The same shape is used for the clip and for the glass border, so the outline follows the
    // clipped corners.
    val cardShape = RoundedCornerShape(cornerRadius.dp)
    val accent = backgroundColor

    // clip comes before then() so the fill is cut to the rounded shape. In glass mode the fill is
    // a gradient from 28% to 10% accent alpha with a 1dp gradient border; otherwise the fill is
    // the solid accent.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(cardShape)
            .then(
                if (isGlass) Modifier
                    .background(
                        Brush.linearGradient(
                            listOf(accent.copy(alpha = 0.28f), accent.copy(alpha = 0.10f))
                        )
                    )
                    .border(
                        1.dp,
                        Brush.linearGradient(
                            listOf(accent.copy(alpha = 0.7f), accent.copy(alpha = 0.15f))
                        ),
                        cardShape
                    )
                else Modifier.background(accent)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        if (!hasAccess) {
            // Permission not granted — show setup prompt
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable {
                        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the
                        // context is not an Activity.
                        context.startActivity(
                            Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                    .padding(12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(WelbebexIcons.warning, null, Modifier.size(32.dp), tint = accent)
                Spacer(Modifier.height(6.dp))
                // White text on the translucent glass fill and black text on the solid accent keep
                // the label readable in both modes.
                Text(
                    "TAP TO GRANT\nNOTIFICATION ACCESS",
                    color = if (isGlass) WelbebexColors.white else WelbebexColors.black,
                    style = WelbebexTypography.labelSmall,
                    lineHeight = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // ── Header row: "ALERTS" label + per-app mini badges ──────────────
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) makes the label take the spare width, which pushes the badge row
                    // to the end of the header.
                    Text(
                        "ALERTS",
                        color = if (isGlass) WelbebexColors.white.copy(alpha = 0.6f) else WelbebexColors.black.copy(alpha = 0.5f),
                        style = WelbebexTypography.labelSmall,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 2.sp,
                        modifier = Modifier.weight(1f)
                    )

                    // Mini per-app badges (up to 5 apps)
                    val topApps = if (watchedApps.isEmpty())
                        // With no filter, badges come from the first five entries in the map's
                        // iteration order. With a filter, they follow the watched order and skip
                        // apps with no count entry. The single-entry map turns each pair into a
                        // Map.Entry, so both branches have one type. With watched [a, b, c] and
                        // counts {a=2, c=0}, the badges are a:2 and c:0.
                        notifCounts.entries.take(5)
                    else
                        watchedApps.mapNotNull { pkg ->
                            notifCounts[pkg]?.let { mapOf(pkg to it).entries.first() }
                        }.take(5)

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each entry is destructured into package and count; an empty topApps
                        // leaves this row empty.
                        topApps.forEach { (pkg, count) ->
                            AppBadge(pkg, count, context, accent)
                        }
                    }
                }

                Spacer(Modifier.height(6.dp))
                // This is the private Divider defined below, a 1dp line drawn in the accent
                // colour.
                Divider(accent)

                // ── Notification rows ─────────────────────────────────────────────
                if (visibleNotifs.isEmpty()) {
                    // fillMaxSize centres the empty-state text in the space left under the
                    // divider.
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Text(
                            "NO RECENT ALERTS",
                            color = (if (isGlass) WelbebexColors.white else WelbebexColors.black).copy(alpha = 0.3f),
                            style = WelbebexTypography.labelSmall,
                            fontSize = 9.sp
                        )
                    }
                } else {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Rows are stacked in the filtered order, 5dp apart, and each one gets the
                        // glass flag for its colours.
                        visibleNotifs.forEach { notif ->
                            NotificationRow(
                                notif.packageName,
                                notif.title,
                                notif.text,
                                isGlass
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a 26dp app icon with an optional count bubble over its top-end corner. Until the icon
 * loads, or if loading fails, it shows the warning icon tinted with the accent.
 */
@Composable
private fun AppBadge(pkg: String, count: Int, context: Context, accentColor: Color) {
    // Keyed on pkg, so a badge reused for another package starts again at null instead of keeping
    // the previous app's icon.
    var iconBitmap by remember(pkg) { mutableStateOf<ImageBitmap?>(null) }
    // Keyed on pkg, so the load restarts when the package changes and is cancelled when the badge
    // leaves composition.
    LaunchedEffect(pkg) {
        withContext(Dispatchers.IO) {
            // Load the app's launcher icon off the main thread; keep the fallback icon on failure
            iconBitmap = try {
                // getApplicationIcon throws for a package that is not installed. toBitmap
                // rasterises the drawable, so the catch below turns either failure into null.
                context.packageManager.getApplicationIcon(pkg).toBitmap().asImageBitmap()
            } catch (e: Exception) {
                null
            }
        }
    }

    Box(contentAlignment = Alignment.TopEnd) {
        // App icon
        Box(
            Modifier
                .size(26.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(WelbebexColors.surfaceBright.copy(alpha = 0.4f)),
            contentAlignment = Alignment.Center
        ) {
            // The state is read again inside the branch, so the non-null assertion relies on
            // nothing changing it between the check and the use during this composition.
            if (iconBitmap != null) {
                Image(iconBitmap!!, null, modifier = Modifier.fillMaxSize())
            } else {
                Icon(WelbebexIcons.warning, null, Modifier.size(16.dp), tint = accentColor)
            }
        }
        // Count badge
        if (count > 0) {
            // The bubble sits at TopEnd and is then shifted 3dp right and 3dp up, so it overlaps
            // the icon's corner.
            Box(
                Modifier
                    .size(14.dp)
                    .offset(3.dp, (-3).dp)
                    .clip(CircleShape)
                    .background(accentColor),
                contentAlignment = Alignment.Center
            ) {
                // Counts above nine are shown as "9+", so 12 shows "9+" and 7 shows "7". Removing
                // font padding and setting line height equal to font size keeps the digits centred
                // in the 14dp circle.
                Text(
                    if (count > 9) "9+" else "$count",
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 7.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 7.sp,
                        platformStyle = PlatformTextStyle(
                            includeFontPadding = false
                        )
                    )
                )
            }
        }
    }
}

/**
 * Shows one notification as a rounded strip. The strip is faintly tinted, more strongly in glass
 * mode.
 */
@Composable
private fun NotificationRow(pkg: String, title: String, text: String, isGlass: Boolean) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .background(WelbebexColors.surfaceBright.copy(alpha = if (isGlass) 0.12f else 0.06f))
            .padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
            // A blank title or text is left out entirely. When both are blank, the row is only the
            // padded background.
            if (title.isNotBlank()) {
                Text(
                    title,
                    color = if (isGlass) WelbebexColors.white else WelbebexColors.black,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (text.isNotBlank()) {
                // The body is dimmed to 65% and limited to two ellipsized lines, so long messages
                // don't stretch the card.
                Text(
                    text,
                    color = (if (isGlass) WelbebexColors.white else WelbebexColors.black).copy(alpha = 0.65f),
                    fontSize = 9.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 12.sp
                )
            }
        }
    }
}

/**
 * Draws a full-width 1dp line in the given colour at a quarter of its alpha.
 */
@Composable
private fun Divider(color: Color) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(color.copy(alpha = 0.25f))
    )
}
