/*
 * Draws the two kinds of sidebar buttons: a themed button with a vector icon, and an app-shortcut
 * button that shows an installed app's icon. Both build a corner shape mirrored by sidebar side,
 * fill and border it according to the glass theme flag, and attach two independent pointer
 * handlers. One handler reports taps (and long presses for shortcuts); the other adds up vertical
 * drag and decides on a swipe only when the drag ends. The shortcut button loads its icon
 * asynchronously into Compose state, so it first draws a fallback icon and redraws once loading
 * finishes.
 */
package com.welbebex.launcher.ui.components

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * WelbebexRailButton — buton din bara laterală
 *
 * Implementează:
 *   - Gradient vertical pe culoare (procedural, fără resurse)
 *   - Pentru theme Glass: gradient semi-transparent + border
 *   - Swipe vertical (sus/jos) peste 30px declanșează onSwipeUp/onSwipeDown
 *
 * Shape: stânga = RoundedCornerShape(outerRadius, innerRadius, innerRadius, outerRadius)
 *        dreapta = RoundedCornerShape(innerRadius, outerRadius, outerRadius, innerRadius)
 */
@Composable
fun WelbebexRailButton(
    icon: ImageVector,
    color: Color,
    height: Dp,
    onClick: () -> Unit,
    isTransparent: Boolean = false,
    onSwipeUp: (() -> Unit)? = null,
    onSwipeDown: (() -> Unit)? = null,
    innerRadius: Dp = 8.dp,
    outerRadius: Dp = 8.dp,
    isSidebarRight: Boolean = false
) {
    // Read on every recomposition, so a theme switch between glass and solid restyles the fill,
    // border and icon tint.
    val isGlass = WelbebexTheme.colors.isGlass

    // The two branches are mirror images, so the outer radius always lands on the side opposite
    // the inner radius; with both defaults at 8.dp every corner is equal and the side makes no
    // visible difference.
    val buttonShape = if (isSidebarRight) {
        RoundedCornerShape(
            topStart    = innerRadius,
            topEnd      = outerRadius,
            bottomEnd   = outerRadius,
            bottomStart = innerRadius
        )
    } else {
        RoundedCornerShape(
            topStart    = outerRadius,
            topEnd      = innerRadius,
            bottomEnd   = innerRadius,
            bottomStart = outerRadius
        )
    }

    // ── Brush background (procedural) ────────────────────────────────────
    val buttonBrush = remember(color, isGlass) {
        // The brush is remembered by color and glass flag only, so a new height or radius reuses
        // it without rebuilding.
        if (isGlass) {
            // With no start or end given, linearGradient runs diagonally from the top-left to the
            // bottom-right of the drawn area, fading from 38% to 12% of the color's alpha.
            Brush.linearGradient(
                listOf(
                    color.copy(alpha = 0.38f),
                    color.copy(alpha = 0.12f)
                )
            )
        } else {
            // WELBEBEX tradițional: gradient vertical top→bottom
            Brush.verticalGradient(
                listOf(
                    color,
                    color.copy(alpha = 0.85f)
                )
            )
        }
    }

    // Order matters: clip comes before background so the fill follows the rounded shape, and the
    // border takes the same shape so it traces the clipped edge.
    val baseModifier = Modifier
        .fillMaxWidth()
        .height(height)
        .clip(buttonShape)
        .background(buttonBrush)
        .then(
            if (isGlass)
                Modifier.border(
                    1.dp,
                    Brush.linearGradient(
                        listOf(color.copy(alpha = 0.6f), color.copy(alpha = 0.1f))
                    ),
                    buttonShape
                )
            else
                Modifier.border(1.dp, Color.White.copy(alpha = 0.08f), buttonShape)
        )
        .pointerInput(onSwipeUp, onSwipeDown, onClick) {
            // The trailing lambda is the onTap handler, so only a completed tap calls onClick;
            // long presses and double taps have no handler here.
            detectTapGestures { onClick() }
        }
        .pointerInput(onSwipeUp, onSwipeDown) {
            // When both swipe callbacks are null the block returns at once and no drag detection
            // runs on this button.
            if (onSwipeUp != null || onSwipeDown != null) {
                // The total is local to this pointerInput coroutine and is reset on start, end and
                // cancel, so each gesture starts from zero. Example: moves of -20 and -15 pixels
                // sum to -35, which is below -30 and calls onSwipeUp; a total of exactly ±30 calls
                // neither. The threshold is in raw pixels, so the same distance in dp differs by
                // screen density.
                var totalDrag = 0f
                detectDragGestures(
                    onDragStart = { totalDrag = 0f },
                    onDragEnd = {
                        if (totalDrag < -30f) onSwipeUp?.invoke()
                        else if (totalDrag > 30f) onSwipeDown?.invoke()
                        totalDrag = 0f
                    },
                    onDragCancel = { totalDrag = 0f },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        totalDrag += dragAmount.y
                    }
                )
            }
        }

    // The button stretches to the parent's width, and the 32.dp icon sits centred in it.
    Box(
        modifier = baseModifier,
        contentAlignment = Alignment.Center
    ) {
        // Culoarea iconului: alb pe Glass, onPrimary în rest.
        val iconTint = if (isGlass) WelbebexColors.white else WelbebexTheme.colors.onPrimary
        // The icon has no content description, so accessibility services get no label from it.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = iconTint
        )
    }
}

/**
 * SidebarAppShortcutButton — buton pentru o aplicație din lista de Shortcuts.
 *
 * Diferențe față de WelbebexRailButton:
 *   - Încarcă icoana aplicației din PackageManager via coroutine (non-blocking)
 *   - Dacă icoana nu se poate încărca, afișează WelbebexIcons.apps
 *   - Suportă long press (onLongClick)
 */
@Composable
fun SidebarAppShortcutButton(
    packageName: String,
    cleanMode: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onSwipeUp: (() -> Unit)? = null,
    onSwipeDown: (() -> Unit)? = null,
    innerRadius: Dp = 8.dp,
    outerRadius: Dp = 8.dp,
    isSidebarRight: Boolean = false
) {
    // The context is captured when composing and used later, inside the icon-loading coroutine.
    val context = LocalContext.current
    val isGlass = WelbebexTheme.colors.isGlass

    // Null means either still loading or failed to load; both cases draw the fallback icon.
    var icon by remember { mutableStateOf<Drawable?>(null) }

    // Keyed on packageName: a new package cancels the old load and starts a new one, but the
    // previous drawable stays in state until the new result is assigned.
    LaunchedEffect(packageName) {
        // The icon lookup goes through PackageManager, so it runs on the IO dispatcher rather than
        // on the main thread.
        withContext(Dispatchers.IO) {
            try {
                // getApplicationIcon throws when the package is not installed; the catch turns
                // that, or any other exception, into null and so into the fallback.
                icon = context.packageManager.getApplicationIcon(packageName)
            } catch (e: Exception) {
                icon = null
            }
        }
    }

    val buttonShape = if (isSidebarRight) {
        RoundedCornerShape(
            topStart    = innerRadius,
            topEnd      = outerRadius,
            bottomEnd   = outerRadius,
            bottomStart = innerRadius
        )
    } else {
        RoundedCornerShape(
            topStart    = outerRadius,
            topEnd      = innerRadius,
            bottomEnd   = innerRadius,
            bottomStart = outerRadius
        )
    }

    // The branches are checked in order, so glass wins over cleanMode: glass gives 15% primary,
    // clean gives 40%, and the default gives 25%.
    val buttonBg = when {
        isGlass     -> WelbebexTheme.colors.primary.copy(alpha = 0.15f)
        cleanMode   -> WelbebexTheme.colors.primary.copy(alpha = 0.4f)
        else        -> WelbebexTheme.colors.primary.copy(alpha = 0.25f)
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .clip(buttonShape)
            .background(buttonBg)
            .border(
                width = 1.dp,
                color = WelbebexTheme.colors.primary.copy(alpha = 0.3f),
                shape = buttonShape
            )
            .pointerInput(onSwipeUp, onSwipeDown, onClick, onLongClick) {
                // Tap and long press share one detector, so a long press calls onLongClick and
                // does not also call onClick.
                detectTapGestures(
                    onLongPress = { onLongClick() },
                    onTap = { onClick() }
                )
            }
            .pointerInput(onSwipeUp, onSwipeDown) {
                // Same swipe rule as WelbebexRailButton: net vertical drag beyond ±30px at drag end,
                // only when a swipe callback is set.
                if (onSwipeUp != null || onSwipeDown != null) {
                    // The drag total works the same way as in the rail button: it is reset on
                    // start, end and cancel and decided only at drag end.
                    var totalDrag = 0f
                    detectDragGestures(
                        onDragStart = { totalDrag = 0f },
                        onDragEnd = {
                            if (totalDrag < -30f) onSwipeUp?.invoke()
                            else if (totalDrag > 30f) onSwipeDown?.invoke()
                            totalDrag = 0f
                        },
                        onDragCancel = { totalDrag = 0f },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            totalDrag += dragAmount.y
                        }
                    )
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // The drawable is converted to a 64×64-pixel bitmap on every recomposition, because the
        // result is not remembered, and is then drawn scaled to 36.dp.
        val bitmap = icon?.toBitmap(64, 64)?.asImageBitmap()

        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = packageName,
                modifier = Modifier.size(36.dp)
            )
        } else {
            // The fallback is drawn smaller, at 28.dp, and tinted with the theme's primary color,
            // while a loaded app icon keeps its own colors.
            Icon(
                imageVector = WelbebexIcons.apps,
                contentDescription = packageName,
                modifier = Modifier.size(28.dp),
                tint = WelbebexTheme.colors.primary
            )
        }
    }
}
