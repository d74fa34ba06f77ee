package com.welbebex.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme

/**
 * WELBEBEX Sidebar - Star Trek tarzı navigasyon barı
 * 
 * Özellikler:
 * - Üstte isteğe bağlı logo
 * - İkonlu WELBEBEX butonları (APPS, SEARCH, NAV, SETTINGS, FILES)
 * - Altta elbow köşe
 */
@Composable
fun WelbebexSidebar(
    modifier: Modifier = Modifier,
    width: Dp = 100.dp,
    visibleWidgets: Set<String> = setOf("SETTINGS", "APPS", "FILES", "SEARCH", "NAV"),
    cleanMode: Boolean = false,
    onSettingsClick: () -> Unit = {},
    onAppsClick: () -> Unit = {},
    onSearchClick: () -> Unit = {},
    onPaymentClick: () -> Unit = {},
    onFilesClick: () -> Unit = {},
    onFilesSwipeDown: () -> Unit = {},
    onNavClick: () -> Unit = {},
    onDriveModeClick: () -> Unit = {},
    onNavSwipe: () -> Unit = {},
    onCtrlClick: () -> Unit = {},
    onAddShortcutClick: () -> Unit = {},
    swipeActions: Map<String, Map<String, String>> = emptyMap(),
    onSwipeAction: (String) -> Unit = {}
) {
    // Theme colors are read on each composition, and isGlass decides whether the sidebar and its
    // buttons get translucent gradients or solid fills.
    val colors = WelbebexTheme.colors
    val isGlass = colors.isGlass
    
    // The background is picked in a fixed order: cleanMode comes first and leaves it transparent,
    // then glass mode gives a vertical gradient of primary, secondary and tertiary at 18%, 10% and
    // 18% alpha, else the theme background at 40% alpha. For example, cleanMode true with a glass
    // theme still gives a transparent sidebar.
    Box(
        modifier = modifier
            .width(width)
            .fillMaxHeight()
            .then(
                if (cleanMode) Modifier.background(Color.Transparent)
                else if (isGlass) Modifier.background(
                    Brush.verticalGradient(
                        colors = listOf(
                            colors.primary.copy(alpha = 0.18f),
                            colors.secondary.copy(alpha = 0.10f),
                            colors.tertiary.copy(alpha = 0.18f)
                        )
                    )
                )
                else Modifier.background(colors.background.copy(alpha = 0.4f))
            )
    ) {
        val context = LocalContext.current
        // The preferences instance is remembered without keys, so getInstance runs once while this
        // Box stays in the composition. Its values (logo URI, corner radii, position) are still
        // read on every recomposition.
        val prefs = remember { UserPreferences.getInstance(context) }

        // statusBarsPadding keeps the logo and first button below the status bar, and the 16dp
        // bottom padding lifts the elbow off the screen edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(bottom = 16.dp)
        ) {
            // 1. DINAMIK LOGO (en üstte)
            if (prefs.sidebarLogoUri.isNotBlank()) {
                // The URI is read into a local so that the remember key and the decode below use
                // the same value.
                val logoUri = prefs.sidebarLogoUri
                // Decoding is keyed on the URI string, so it runs again only when the stored logo
                // URI changes, not on every recomposition. A null stream, a null decode result or
                // any thrown exception (bad URI, missing read permission) all end as null, and
                // `use` closes the stream after decoding.
                val logoBitmap = remember(logoUri) {
                    try {
                        val inputStream = context.contentResolver.openInputStream(android.net.Uri.parse(logoUri))
                        inputStream?.use { android.graphics.BitmapFactory.decodeStream(it)?.asImageBitmap() }
                    } catch (e: Exception) { null }
                }
                
                // When decoding fails nothing is drawn, and the rail starts right under the status
                // bar padding, as it does with a blank URI.
                if (logoBitmap != null) {
                    // The image side is the sidebar width minus 16dp, so with 8dp padding on each
                    // side it fills the width exactly. For example, width 100dp gives an 84dp
                    // square, and ContentScale.Fit keeps the whole picture inside it.
                    androidx.compose.foundation.Image(
                        bitmap = logoBitmap,
                        contentDescription = "Logo",
                        modifier = Modifier
                            .padding(8.dp)
                            .size(width - 16.dp)
                            .aspectRatio(1f)
                            .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp)),
                        contentScale = androidx.compose.ui.layout.ContentScale.Fit
                    )
                }
            }

            // 2. ESNEK BUTON AREA
            WelbebexActionRail(
                modifier = Modifier.weight(1f),
                visibleWidgets = visibleWidgets,
                cleanMode = cleanMode,
                onSettingsClick = onSettingsClick,
                onAppsClick = onAppsClick,
                onSearchClick = onSearchClick,
                onPaymentClick = onPaymentClick,
                onFilesClick = onFilesClick,
                onFilesSwipeDown = onFilesSwipeDown,
                onNavClick = onNavClick,
                onDriveModeClick = onDriveModeClick,
                onNavSwipe = onNavSwipe,
                onCtrlClick = onCtrlClick,
                onAddShortcutClick = onAddShortcutClick,
                swipeActions = swipeActions,
                onSwipeAction = onSwipeAction
            )

            // 3. DİREKT TABAN (Şık ve Dolgusuz)
            if (!cleanMode) {
                // The base is drawn only outside clean mode and takes a fixed 12 + 4 + 12 + 100 =
                // 128dp. The weighted rail above gets whatever height is left after the logo and
                // this base.
                Spacer(modifier = Modifier.height(12.dp))

                // 4dp çizgi
                Box(
                    modifier = Modifier
                        .width(width)
                        .height(4.dp)
                        .background(colors.primary.copy(alpha = 0.4f))
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Alt köşe
                WelbebexElbowBottom(
                    height = 100.dp,
                    color = colors.elbowBottom
                )
            }
        }
    }
}

/**
 * WELBEBEX Action Rail - Sidebar butonları
 */
@Composable
fun WelbebexActionRail(
    modifier: Modifier,
    visibleWidgets: Set<String>,
    cleanMode: Boolean,
    onSettingsClick: () -> Unit,
    onAppsClick: () -> Unit,
    onSearchClick: () -> Unit,
    onPaymentClick: () -> Unit,
    onFilesClick: () -> Unit,
    onFilesSwipeDown: () -> Unit,
    onNavClick: () -> Unit,
    onDriveModeClick: () -> Unit = {},
    onNavSwipe: () -> Unit,
    onCtrlClick: () -> Unit,
    onAddShortcutClick: () -> Unit = {},
    swipeActions: Map<String, Map<String, String>>,
    onSwipeAction: (String) -> Unit
) {
    // Glass mode also widens the gap between buttons from 4dp to 6dp.
    val colors = WelbebexTheme.colors
    val isGlass = colors.isGlass
    var dragEffect by remember { mutableFloatStateOf(0f) }
    val context = androidx.compose.ui.platform.LocalContext.current
    // Corner radii and sidebarPosition are read from these preferences for every button. Any
    // position other than "RIGHT" is treated as a left sidebar.
    val prefs = remember { UserPreferences.getInstance(context) }
    
    // Buttons are stacked in a fixed order: SETTINGS, FILES, SEARCH, PAYMENT, NAV, then the APP:
    // shortcuts and SYS: shortcuts, a weighted spacer, then APPS and CTRL at the bottom. The order
    // of keys in visibleWidgets affects only the APP: and SYS: entries, which follow the set's
    // iteration order.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Transparent),
        verticalArrangement = Arrangement.spacedBy(if (isGlass) 6.dp else 4.dp)
    ) {
        // SETTINGS
        if ("SETTINGS" in visibleWidgets) {
            // Each swipe handler comes from the nested map swipeActions[key][direction]. If the
            // map holds a string, the swipe calls onSwipeAction with it; if the entry is missing,
            // null is passed and that direction gets no handler. For example, {"SETTINGS": {"UP":
            // "x"}} makes swipe-up call onSwipeAction("x") and leaves swipe-down unset.
            WelbebexRailButton(
                icon = WelbebexIcons.settings,
                color = colors.tertiary,
                height = 80.dp,
                onClick = onSettingsClick,
                isTransparent = cleanMode,
                onSwipeUp = swipeActions["SETTINGS"]?.get("UP")?.let { pkg -> { onSwipeAction(pkg) } },
                onSwipeDown = swipeActions["SETTINGS"]?.get("DOWN")?.let { pkg -> { onSwipeAction(pkg) } },
                innerRadius = prefs.sidebarInnerCornerRadius.dp,
                outerRadius = prefs.sidebarOuterCornerRadius.dp,
                isSidebarRight = prefs.sidebarPosition == "RIGHT"
            )
        }
        
        // FILES
        if ("FILES" in visibleWidgets) {
            // Unlike the other fixed buttons, FILES is built inline here, so its swipes can fall
            // back to the Files callbacks when no action is assigned.
            val isRight = prefs.sidebarPosition == "RIGHT"
            // With the sidebar on the right, the end corners (the screen-edge side) take the outer
            // radius and the start corners take the inner one. On the left the assignment is
            // mirrored.
            val railShape = if (isRight) {
                RoundedCornerShape(
                    topStart = prefs.sidebarInnerCornerRadius.dp,
                    topEnd = prefs.sidebarOuterCornerRadius.dp,
                    bottomEnd = prefs.sidebarOuterCornerRadius.dp,
                    bottomStart = prefs.sidebarInnerCornerRadius.dp
                )
            } else {
                RoundedCornerShape(
                    topStart = prefs.sidebarOuterCornerRadius.dp,
                    topEnd = prefs.sidebarInnerCornerRadius.dp,
                    bottomEnd = prefs.sidebarInnerCornerRadius.dp,
                    bottomStart = prefs.sidebarOuterCornerRadius.dp
                )
            }
            // In glass mode the button is clipped, filled with a success-color gradient from 35%
            // to 15% alpha, and given a 1dp border from 60% to 10%. Otherwise it is a solid
            // success fill, at 50% alpha in clean mode. In glass mode cleanMode does not change
            // this button's look.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .then(
                        if (isGlass) Modifier
                            .clip(railShape)
                            .background(
                                Brush.linearGradient(
                                    colors = listOf(
                                        colors.success.copy(alpha = 0.35f),
                                        colors.success.copy(alpha = 0.15f)
                                    )
                                )
                            )
                            .border(
                                1.dp,
                                Brush.linearGradient(
                                    colors = listOf(
                                        colors.success.copy(alpha = 0.6f),
                                        colors.success.copy(alpha = 0.1f)
                                    )
                                ),
                                railShape
                            )
                        else Modifier
                            .clip(railShape)
                            .background(if (cleanMode) colors.success.copy(alpha = 0.5f) else colors.success)
                    )
                    .pointerInput(swipeActions["FILES"], onFilesClick) {
                        // The tap detector restarts when the FILES swipe entry or onFilesClick
                        // changes, so a tap always calls the current click callback.
                        detectTapGestures(
                            onTap = {
                                onFilesClick()
                            }
                        )
                    }
                    .pointerInput(swipeActions["FILES"], onFilesClick, onFilesSwipeDown, onSwipeAction) {
                        // The drag detector starts again when the FILES entry or any of the
                        // callbacks it calls changes, so it never calls a stale one.
                        var totalDragY = 0f
                        // totalDragY adds up the vertical drag in pixels, and negative values mean
                        // upward. A drag counts only when its total goes past ±30 at drag end, and
                        // the limit is strict. For example, -45 is a swipe up, +12 does nothing,
                        // and exactly 30 does nothing. The total is reset on start, end and cancel
                        // so a cancelled drag never carries into the next one. Each change is
                        // consumed, which marks the movement as handled for other pointer
                        // handlers.
                        detectDragGestures(
                            onDragStart = { totalDragY = 0f },
                            onDragEnd = {
                                if (totalDragY < -30f) {
                                    // Swipe UP → atanmış uygulamayı aç
                                    val upAction = swipeActions["FILES"]?.get("UP")
                                    // Swipe up calls the assigned action if one exists, otherwise
                                    // it opens Files exactly as a tap would.
                                    if (upAction != null) onSwipeAction(upAction)
                                    else onFilesClick()  // fallback: FILES'ı aç
                                } else if (totalDragY > 30f) {
                                    // Swipe DOWN → atanmış uygulama, yoksa onFilesSwipeDown
                                    val downAction = swipeActions["FILES"]?.get("DOWN")
                                    // Swipe down calls the assigned action if one exists,
                                    // otherwise onFilesSwipeDown.
                                    if (downAction != null) onSwipeAction(downAction)
                                    else onFilesSwipeDown()
                                }
                                totalDragY = 0f
                            },
                            onDragCancel = { totalDragY = 0f },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                totalDragY += dragAmount.y
                            }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                // The icon tint is white on the glass gradient and the theme's onPrimary on a
                // solid fill.
                Icon(
                    imageVector = WelbebexIcons.folder,
                    contentDescription = "Files",
                    modifier = Modifier.size(32.dp),
                    tint = if (isGlass) WelbebexColors.white else colors.onPrimary
                )
            }
        }

        // SEARCH
        if ("SEARCH" in visibleWidgets) {
            // SEARCH uses the same rail button as SETTINGS, in the info color and at the 80dp
            // standard height.
            WelbebexRailButton(
                icon = WelbebexIcons.search,
                color = colors.info,
                height = 80.dp,
                onClick = onSearchClick,
                isTransparent = cleanMode,
                onSwipeUp = swipeActions["SEARCH"]?.get("UP")?.let { pkg -> { onSwipeAction(pkg) } },
                onSwipeDown = swipeActions["SEARCH"]?.get("DOWN")?.let { pkg -> { onSwipeAction(pkg) } },
                innerRadius = prefs.sidebarInnerCornerRadius.dp,
                outerRadius = prefs.sidebarOuterCornerRadius.dp,
                isSidebarRight = prefs.sidebarPosition == "RIGHT"
            )
        }
        
        // PAYMENT
        if ("PAYMENT" in visibleWidgets) {
            // PAYMENT is missing from WelbebexSidebar's default visibleWidgets, so this button
            // shows only when a caller includes "PAYMENT".
            WelbebexRailButton(
                icon = WelbebexIcons.creditCard,
                color = colors.primary,
                height = 80.dp,
                onClick = onPaymentClick,
                isTransparent = cleanMode,
                onSwipeUp = swipeActions["PAYMENT"]?.get("UP")?.let { pkg -> { onSwipeAction(pkg) } },
                onSwipeDown = swipeActions["PAYMENT"]?.get("DOWN")?.let { pkg -> { onSwipeAction(pkg) } },
                innerRadius = prefs.sidebarInnerCornerRadius.dp,
                outerRadius = prefs.sidebarOuterCornerRadius.dp,
                isSidebarRight = prefs.sidebarPosition == "RIGHT"
            )
        }
        
        // NAV (radial button)
        if ("NAV" in visibleWidgets) {
            // NAV gets only its own inner swipe map, which may be null, plus the shared
            // preferences; its tap, drive-mode and swipe handling live in NavRadialButton.
            NavRadialButton(
                prefs = prefs,
                cleanMode = cleanMode,
                onNavClick = onNavClick,
                onDriveModeClick = onDriveModeClick,
                swipeActions = swipeActions["NAV"],
                onSwipeAction = onSwipeAction
            )
        }
        // SIDEBAR APP SHORTCUTS (eklenen uygulamalar)
        visibleWidgets.filter { it.startsWith("APP:") }.forEach { widgetKey ->
            val packageName = widgetKey.removePrefix("APP:")

            // The launch lambda is remembered per context and package, so the shortcut button gets
            // the same instance across recompositions. getLaunchIntentForPackage returns null for
            // a package with no launcher entry, and then the tap does nothing.
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the context is not an Activity,
            // and any exception from starting the app is dropped.
            val launchApp = remember<() -> Unit>(context, packageName) { {
                try {
                    val intent = context.packageManager.getLaunchIntentForPackage(packageName)
                    intent?.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent?.let { context.startActivity(it) }
                } catch (_: Exception) {}
            }}
            
            // A long press removes the shortcut by switching off its full "APP:" key in the
            // preferences. Whether the rail then updates depends on the caller passing a new
            // visibleWidgets set.
            val removeApp = remember(prefs, widgetKey) { {
                prefs.toggleSidebarWidget(widgetKey, false)
            }}

            // The button gets the package name without its prefix. For example,
            // "APP:com.example.x" becomes "com.example.x". Swipe lookups still use the full key,
            // so swipe actions for a shortcut must be stored under "APP:" keys.
            com.welbebex.launcher.ui.components.SidebarAppShortcutButton(
                packageName = packageName,
                cleanMode = cleanMode,
                onClick = launchApp,
                onLongClick = removeApp,
                onSwipeUp = swipeActions[widgetKey]?.get("UP")?.let { pkg -> { onSwipeAction(pkg) } },
                onSwipeDown = swipeActions[widgetKey]?.get("DOWN")?.let { pkg -> { onSwipeAction(pkg) } },
                innerRadius = prefs.sidebarInnerCornerRadius.dp,
                outerRadius = prefs.sidebarOuterCornerRadius.dp,
                isSidebarRight = prefs.sidebarPosition == "RIGHT"
            )
        }
        
        // SIDEBAR SYSTEM SHORTCUTS (Geri, Ana Ekran, Son Kullanılanlar)
        visibleWidgets.filter { it.startsWith("SYS:") }.forEach { widgetKey ->
            val icon = when(widgetKey) {
                "SYS:BACK" -> WelbebexIcons.arrowBack
                "SYS:HOME" -> WelbebexIcons.home
                "SYS:RECENTS" -> WelbebexIcons.appsGrid
                else -> WelbebexIcons.settings
            }
            // Unknown SYS: keys fall back to the settings icon and gray. Their action is empty
            // because the `when` below has no else branch.
            val color = when(widgetKey) {
                "SYS:BACK" -> WelbebexColors.blue
                "SYS:HOME" -> WelbebexColors.gold
                "SYS:RECENTS" -> WelbebexColors.tangerine
                else -> WelbebexColors.gray
            }

            // Back and Recents go through the accessibility service's static instance. While that
            // instance is null, the tap only shows a long toast asking the user to turn the
            // service on. The lambda is remembered per key and context.
            val action = remember(widgetKey, context) { {
                when (widgetKey) {
                    "SYS:BACK" -> {
                        if (com.welbebex.launcher.services.WelbebexAccessibilityService.instance == null) {
                            android.widget.Toast.makeText(context, "Lütfen Erişilebilirlik Servisini Aktif Edin", android.widget.Toast.LENGTH_LONG).show()
                        } else {
                            com.welbebex.launcher.services.WelbebexAccessibilityService.performBack()
                        }
                    }
                    "SYS:HOME" -> {
                        // Home does not need the service: it sends ACTION_MAIN with CATEGORY_HOME,
                        // which the system resolves to the current default home app.
                        val intent = android.content.Intent(android.content.Intent.ACTION_MAIN)
                        intent.addCategory(android.content.Intent.CATEGORY_HOME)
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                    "SYS:RECENTS" -> {
                        if (com.welbebex.launcher.services.WelbebexAccessibilityService.instance == null) {
                            android.widget.Toast.makeText(context, "Lütfen Erişilebilirlik Servisini Aktif Edin", android.widget.Toast.LENGTH_LONG).show()
                        } else {
                            com.welbebex.launcher.services.WelbebexAccessibilityService.performRecents()
                        }
                    }
                }
            }}

            // System shortcuts use a 60dp height, shorter than the 80dp main buttons, and take
            // swipe actions from the map under their full "SYS:" key.
            WelbebexRailButton(
                icon = icon,
                color = color,
                height = 60.dp,
                onClick = action,
                isTransparent = cleanMode,
                onSwipeUp = swipeActions[widgetKey]?.get("UP")?.let { pkg -> { onSwipeAction(pkg) } },
                onSwipeDown = swipeActions[widgetKey]?.get("DOWN")?.let { pkg -> { onSwipeAction(pkg) } },
                innerRadius = prefs.sidebarInnerCornerRadius.dp,
                outerRadius = prefs.sidebarOuterCornerRadius.dp,
                isSidebarRight = prefs.sidebarPosition == "RIGHT"
            )
        }

        // Esnek mesafe (Push to bottom)
        Spacer(modifier = Modifier.weight(1f))

        // APPS
        if ("APPS" in visibleWidgets) {
            // APPS sits below the weighted spacer, so it and the CTRL button after it stay pinned
            // to the bottom of the rail. If the buttons above fill the rail, the spacer shrinks to
            // zero. CTRL is drawn whatever visibleWidgets holds, always at 60dp in the error
            // color, and it has no swipe handlers.
            WelbebexRailButton(
                icon = WelbebexIcons.appsGrid,
                color = colors.primary,
                height = 80.dp,
                onClick = onAppsClick,
                isTransparent = cleanMode,
                onSwipeUp = swipeActions["APPS"]?.get("UP")?.let { pkg -> { onSwipeAction(pkg) } },
                onSwipeDown = swipeActions["APPS"]?.get("DOWN")?.let { pkg -> { onSwipeAction(pkg) } },
                innerRadius = prefs.sidebarInnerCornerRadius.dp,
                outerRadius = prefs.sidebarOuterCornerRadius.dp,
                isSidebarRight = prefs.sidebarPosition == "RIGHT"
            )
        }

        // CTRL (Flush-bottom)
        WelbebexRailButton(
            icon = WelbebexIcons.settings,
            color = colors.error,
            height = 60.dp,
            onClick = onCtrlClick,
            isTransparent = cleanMode,
            innerRadius = prefs.sidebarInnerCornerRadius.dp,
            outerRadius = prefs.sidebarOuterCornerRadius.dp,
            isSidebarRight = prefs.sidebarPosition == "RIGHT"
        )
    }
}
