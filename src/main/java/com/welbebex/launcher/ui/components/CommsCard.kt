/*
 * Builds a launcher home card for up to five messaging apps. A tap launches the first app, and
 * swipes up, down, left and right launch the second through fifth. Icons load on a background
 * dispatcher into a snapshot map that the card and badges read as entries arrive. While a drag is
 * in progress, calculateDirection picks a live direction for the preview, the haptic tick and the
 * colour morph. Only the release step checks the 60dp threshold and fires the action. Edit mode
 * leaves gestures and haptics active but turns every launch into a no-op.
 */
package com.welbebex.launcher.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.services.IconPackManager
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import com.welbebex.launcher.ui.theme.ResourceMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max

/**
 * The colorMorphMode argument is compared against "OFF", "SOLID" and "GRADIENT". Any other string
 * behaves like "OFF" for the base colour but still lets morphProgress animate.
 */
@Composable
fun CommsCard(
    config: CardConfig,
    accentColor: Color,
    cornerRadius: Int = 12,
    isEditMode: Boolean = false,
    notificationCounts: Map<String, Int> = emptyMap(),
    height: Dp = 140.dp,
    index: Int = 0,
    swipeColors: Map<SwipeDirection, Color> = emptyMap(),
    colorMorphMode: String = "OFF",
    onLongPress: () -> Unit = {},
    onConfigChanged: (CardConfig) -> Unit = {}
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current

    // The map is keyed on the package list, so changing the apps discards the old icons instead of
    // mixing stale bitmaps with new ones.
    val appIcons = remember(config.commsApps) { mutableStateMapOf<String, Bitmap>() }

    // The effect restarts and cancels the previous load whenever the list changes. The IO context
    // keeps package-manager and bitmap work off the main thread.
    LaunchedEffect(config.commsApps) {
        withContext(Dispatchers.IO) {
            loadAppIcons(context, config, appIcons)
        }
    }

    // Slots are positional: index 0 is tap, 1 up, 2 down, 3 left, 4 right. A shorter list leaves
    // the missing gestures with null actions that do nothing.
    val tapApp = config.commsApps.getOrNull(0)
    val upApp = config.commsApps.getOrNull(1)
    val downApp = config.commsApps.getOrNull(2)
    val leftApp = config.commsApps.getOrNull(3)
    val rightApp = config.commsApps.getOrNull(4)

    // The remembered trigger captures isEditMode. In edit mode it stays a no-op even though the
    // gesture detectors still call it.
    val currentTapAction = tapApp?.let { pkg ->
        val onTrigger = remember(isEditMode, context, pkg) { { if (!isEditMode) launchApp(context, pkg) } }
        // The package name is carried along so the drag preview can look up that app's icon later.
        SwipeAction("", packageName = pkg, onTrigger = onTrigger)
    }
    val currentUpAction = upApp?.let { pkg ->
        val onTrigger = remember(isEditMode, context, pkg) { { if (!isEditMode) launchApp(context, pkg) } }
        SwipeAction("", packageName = pkg, onTrigger = onTrigger)
    }
    val currentDownAction = downApp?.let { pkg ->
        val onTrigger = remember(isEditMode, context, pkg) { { if (!isEditMode) launchApp(context, pkg) } }
        SwipeAction("", packageName = pkg, onTrigger = onTrigger)
    }
    val currentLeftAction = leftApp?.let { pkg ->
        val onTrigger = remember(isEditMode, context, pkg) { { if (!isEditMode) launchApp(context, pkg) } }
        SwipeAction("", packageName = pkg, onTrigger = onTrigger)
    }
    val currentRightAction = rightApp?.let { pkg ->
        val onTrigger = remember(isEditMode, context, pkg) { { if (!isEditMode) launchApp(context, pkg) } }
        SwipeAction("", packageName = pkg, onTrigger = onTrigger)
    }

    // Starts hidden so the entry animation plays once on first composition.
    var isVisible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Staggers the entrance by list position. For example, index 3 waits 120 ms before
        // appearing.
        delay(index * 40L)
        isVisible = true
    }

    // The card slides in from half its width to the left while fading in over 400 ms.
    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier.fillMaxWidth().height(height),
        enter = slideInHorizontally(animationSpec = tween(400)) { -it / 2 } + fadeIn(animationSpec = tween(400))
    ) {
        // This is the release distance for a swipe, converted to pixels. At density 2.75, 60dp
        // becomes 165px.
        val threshold = with(density) { 60.dp.toPx() }
        var dragOffset by remember { mutableStateOf(Offset.Zero) }
        var activeDirection by remember { mutableStateOf(SwipeDirection.NONE) }
        var isDragging by remember { mutableStateOf(false) }

        // Reveal grows with the larger axis of the drag relative to the threshold. An 82.5px drag
        // at 165px gives 0.5, and anything at or past the threshold is clamped to 1.
        val revealAlpha by animateFloatAsState(
            targetValue = if (!isDragging || activeDirection == SwipeDirection.NONE) 0f else (max(abs(dragOffset.x), abs(dragOffset.y)) / threshold).coerceIn(0f, 1f),
            animationSpec = tween(100), label = "revealAlpha"
        )

        // This uses the same ratio as revealAlpha but is forced to 0 when morphing is off. It also
        // eases more slowly, over 200 ms.
        val morphProgress by animateFloatAsState(
            targetValue = if (!isDragging || activeDirection == SwipeDirection.NONE || colorMorphMode == "OFF") 0f else (max(abs(dragOffset.x), abs(dragOffset.y)) / threshold).coerceIn(0f, 1f),
            animationSpec = tween(200), label = "morph"
        )

        // This drives only the on-card preview. Which action actually fires is decided separately
        // on release.
        val activeAction = when (activeDirection) {
            SwipeDirection.UP -> currentUpAction
            SwipeDirection.DOWN -> currentDownAction
            SwipeDirection.LEFT -> currentLeftAction
            SwipeDirection.RIGHT -> currentRightAction
            SwipeDirection.NONE -> null
        }
        val isGlass = WelbebexTheme.colors.isGlass
        val cardShape = RoundedCornerShape(cornerRadius.dp)

        // Falls back to the accent colour when no colour is configured for the current direction,
        // so the morph has nothing to blend toward.
        val targetColor = swipeColors[activeDirection] ?: accentColor
        val animatedBgColor = lerp(accentColor, targetColor, morphProgress)
        // Only "SOLID" tints the whole card. "GRADIENT" keeps the accent base and adds an overlay
        // below.
        val currentBgColor = if (colorMorphMode == "SOLID") animatedBgColor else accentColor

        val cardModifier = Modifier
            .fillMaxSize()
            .clip(cardShape)
            .then(
                if (isGlass) {
                    // In glass mode the colour is drawn as a translucent fill fading from 28% to
                    // 10% opacity, with an edge that fades from 70% to 15%.
                    Modifier.background(Brush.linearGradient(listOf(currentBgColor.copy(alpha = 0.28f), currentBgColor.copy(alpha = 0.10f))))
                        .border(1.dp, Brush.linearGradient(listOf(currentBgColor.copy(alpha = 0.70f), currentBgColor.copy(alpha = 0.15f))), cardShape)
                } else Modifier.background(currentBgColor)
            )

        // The overlay is skipped when there is no progress or the target equals the accent, since
        // it would be invisible.
        val gradientModifier = if (colorMorphMode == "GRADIENT" && morphProgress > 0f && targetColor != accentColor) {
            val brush = when (activeDirection) {
                // Each gradient starts opaque at the edge the finger moves away from and fades to
                // transparent. Its strength is capped at 80% of the progress, so progress 0.5
                // gives alpha 0.4.
                SwipeDirection.UP -> Brush.verticalGradient(listOf(targetColor.copy(alpha = 0.8f * morphProgress), Color.Transparent), startY = Float.POSITIVE_INFINITY, endY = 0f)
                SwipeDirection.DOWN -> Brush.verticalGradient(listOf(targetColor.copy(alpha = 0.8f * morphProgress), Color.Transparent), startY = 0f, endY = Float.POSITIVE_INFINITY)
                SwipeDirection.LEFT -> Brush.horizontalGradient(listOf(targetColor.copy(alpha = 0.8f * morphProgress), Color.Transparent), startX = Float.POSITIVE_INFINITY, endX = 0f)
                SwipeDirection.RIGHT -> Brush.horizontalGradient(listOf(targetColor.copy(alpha = 0.8f * morphProgress), Color.Transparent), startX = 0f, endX = Float.POSITIVE_INFINITY)
                else -> null
            }
            if (brush != null) Modifier.background(brush) else Modifier
        } else Modifier

        Box(
            modifier = cardModifier
                .then(gradientModifier)
                .pointerInput(isEditMode, currentTapAction, onLongPress) {
                    // Taps give haptic feedback even in edit mode, where the trigger itself does
                    // nothing.
                    detectTapGestures(
                        onTap = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            currentTapAction?.onTrigger?.invoke()
                        },
                        onLongPress = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongPress()
                        }
                    )
                }
                .pointerInput(isEditMode, config.commsApps) {
                    // Drag offset accumulates across events and is reset on start, end and cancel,
                    // so each gesture is measured from its own origin.
                    detectDragGestures(
                        onDragStart = { isDragging = true; dragOffset = Offset.Zero },
                        onDragEnd = {
                            val finalAction = when {
                                // Firing needs a strictly dominant axis beyond the threshold. An
                                // exact diagonal such as (200, 200) fires nothing, although
                                // calculateDirection would have shown it as DOWN.
                                abs(dragOffset.x) > abs(dragOffset.y) && dragOffset.x > threshold -> currentRightAction
                                abs(dragOffset.x) > abs(dragOffset.y) && dragOffset.x < -threshold -> currentLeftAction
                                abs(dragOffset.y) > abs(dragOffset.x) && dragOffset.y > threshold -> currentDownAction
                                abs(dragOffset.y) > abs(dragOffset.x) && dragOffset.y < -threshold -> currentUpAction
                                else -> null
                            }
                            finalAction?.onTrigger?.invoke()
                            isDragging = false; activeDirection = SwipeDirection.NONE; dragOffset = Offset.Zero
                        },
                        onDragCancel = { isDragging = false; activeDirection = SwipeDirection.NONE; dragOffset = Offset.Zero },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            dragOffset += dragAmount
                            val newDir = calculateDirection(dragOffset)
                            if (newDir != activeDirection) {
                                // The tick fires only when entering a real direction, not when
                                // dropping back into the dead zone.
                                activeDirection = newDir
                                if (newDir != SwipeDirection.NONE) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            }
                        }
                    )
                }
        ) {
            // Main Content
            Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                // Fixed icon top right
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(48.dp)
                        .alpha(1f - revealAlpha * 0.8f),
                    contentAlignment = Alignment.Center
                ) {
                    // The corner glyph comes from the configured icon name. It fades to 20%
                    // opacity at full reveal, matching the text row below.
                    Icon(
                        imageVector = ResourceMapper.getIcon(config.iconName),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        tint = if (isGlass) WelbebexColors.white.copy(alpha = 0.7f) else WelbebexColors.black.copy(alpha = 0.4f)
                    )
                }

                // Bottom left: icons and title
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .alpha(1f - revealAlpha * 0.8f)
                        .padding(4.dp),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Only the first five packages are considered, and an app gets a badge icon
                    // only if it has unread notifications and isn't hidden. A package missing from
                    // the counts map is treated as zero.
                    val validApps = config.commsApps.take(5).filter { pkg ->
                        val count = notificationCounts[pkg] ?: 0
                        val isHidden = config.commsNotifHidden.contains(pkg)
                        count > 0 && !isHidden
                    }

                    // When no app qualifies, the spacer is skipped too, so the title sits flush at
                    // the start.
                    if (validApps.isNotEmpty()) {
                        Row(
                            modifier = Modifier.padding(bottom = 2.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            validApps.forEach { pkg -> CommsAppIcon(pkg, appIcons[pkg], notificationCounts[pkg] ?: 0, accentColor) }
                        }
                        Spacer(Modifier.width(12.dp))
                    }

                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Shrinks the title until it fits on one line. Each overflowing layout
                        // multiplies the size by 0.9, giving 1 → 0.9 → 0.81 and so on, floored at
                        // 0.5. The multiplier is never raised again, even if the title becomes
                        // shorter.
                        var titleMultiplier by remember { mutableStateOf(1f) }
                        val titleStyle = WelbebexTypography.titleLarge.copy(
                            fontSize = WelbebexTypography.titleLarge.fontSize * titleMultiplier
                        )

                        Text(
                            text = config.title.uppercase(),
                            color = if (isGlass) WelbebexColors.white else WelbebexColors.black,
                            fontWeight = FontWeight.Black,
                            style = titleStyle,
                            softWrap = false,
                            maxLines = 1,
                            onTextLayout = { result ->
                                if (result.hasVisualOverflow && titleMultiplier > 0.5f) {
                                    titleMultiplier = (titleMultiplier * 0.9f).coerceAtLeast(0.5f)
                                }
                            }
                        )
                        // A blank subtitle omits the second line entirely instead of leaving an
                        // empty row.
                        if (config.subtitle.isNotBlank()) {
                            Text(
                                text = config.subtitle.uppercase(),
                                color = if (isGlass) WelbebexColors.white.copy(alpha = 0.8f) else WelbebexColors.black.copy(alpha = 0.7f),
                                fontWeight = FontWeight.Bold,
                                softWrap = false,
                                maxLines = 1,
                                style = WelbebexTypography.labelMedium
                            )
                        }
                    }
                }

                // The preview appears only while dragging toward a slot that has an app assigned.
                // Its opacity follows revealAlpha as the card content fades out.
                if (isDragging && activeAction != null) {
                    Box(Modifier.fillMaxSize().alpha(revealAlpha), contentAlignment = Alignment.Center) {
                        // Every SwipeAction built above is given its package name, so the non-null
                        // assertion holds for actions created in this card.
                        val pkg = activeAction.packageName!!
                        val icon = appIcons[pkg]
                        if (icon != null) {
                            Image(icon.asImageBitmap(), contentDescription = null, modifier = Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)))
                        } else {
                            // Until the icon loads, or if it fails, the last dotted segment of the
                            // package name is shown instead. For example, "com.example.chat"
                            // becomes "CHAT".
                            Text(pkg.split(".").last().uppercase(), color = if (isGlass) WelbebexColors.white else WelbebexColors.black, fontWeight = FontWeight.Black, style = WelbebexTypography.titleLarge)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a 32dp icon tile inside a 36dp box. The extra space lets the badge sit at the top-right
 * corner without being clipped.
 */
@Composable
private fun CommsAppIcon(pkg: String, icon: Bitmap?, notifCount: Int, accentColor: Color) {
    Box(Modifier.size(36.dp), contentAlignment = Alignment.Center) {
        Box(Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
            if (icon != null) Image(icon.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize())
            else Text(pkg.split(".").last().take(1).uppercase(), color = accentColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // Counts of 0 or less draw no badge. Counts above 99 are shown as "99+" so they fit the
        // 14dp circle.
        if (notifCount > 0) {
            Box(Modifier.align(Alignment.TopEnd).size(14.dp).background(WelbebexColors.red, CircleShape).border(1.dp, Color.Black, CircleShape), contentAlignment = Alignment.Center) {
                Text(
                    text = if (notifCount > 99) "99+" else notifCount.toString(),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 7.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 7.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                    )
                )
            }
        }
    }
}

/** Puts each comms app's icon (icon pack first) into [appIcons]; a failed load leaves its letter. */
private fun loadAppIcons(context: Context, config: CardConfig, appIcons: SnapshotStateMap<String, Bitmap>) {
    // Packages are loaded one at a time. Each bitmap is stored as soon as it is ready, so icons
    // can appear one by one.
    config.commsApps.forEach { pkg ->
        try {
            // Any exception skips only that package, and the loop carries on with the rest.
            appIcons[pkg] = IconPackManager.drawableToBitmap(IconPackManager.getIcon(context, pkg))
        } catch (_: Exception) {}
    }
}

/**
 * Launches a package's main activity and silently does nothing if that fails.
 */
private fun launchApp(context: Context, pkg: String) {
    try {
        // Packages without a launch intent yield null and are ignored. NEW_TASK is added because
        // the context may not be an activity.
        context.packageManager.getLaunchIntentForPackage(pkg)?.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }?.let { context.startActivity(it) }
    } catch (e: Exception) {}
}

/**
 * Classifies a drag offset for live feedback only. It uses a dead zone that is smaller than the
 * release threshold.
 */
private fun calculateDirection(offset: Offset): SwipeDirection {
    // This threshold is in raw pixels, not dp, so the dead zone shrinks physically on denser
    // screens.
    val threshold = 20f
    return when {
        // Both axes must be under 20px to count as no direction. For example, (15, -10) gives
        // NONE.
        abs(offset.x) < threshold && abs(offset.y) < threshold -> SwipeDirection.NONE
        // The larger axis wins, so (30, -25) gives RIGHT. Ties fall through to the vertical
        // branch: (25, 25) gives DOWN and (25, -25) gives UP.
        abs(offset.x) > abs(offset.y) -> if (offset.x > 0) SwipeDirection.RIGHT else SwipeDirection.LEFT
        else -> if (offset.y > 0) SwipeDirection.DOWN else SwipeDirection.UP
    }
}
