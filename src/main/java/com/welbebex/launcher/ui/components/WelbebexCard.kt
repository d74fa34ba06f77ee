/*
 * Draws a launcher tile that slides and fades in after a delay set by its position, reacts to tap,
 * optional double tap and long press, and runs one of four per-direction actions when dragged past
 * a distance threshold. The drag handler writes the offset, direction and dragging flag into
 * remembered state. That state drives two animated progress values: one dims the tile's icon and
 * text while revealing the pending action, and the other blends the base color toward a
 * per-direction color, painted as a whole-card tint or an edge gradient depending on the morph
 * mode string. The Box stacks its layers in order: an optional background image or album art with
 * a scrim, then the icon, title and subtitle, then media controls when a media title is given, and
 * the action reveal on top. calculateDirection turns the total drag into a direction, and AppIcon
 * shows an app's icon for actions that name a package, loading it again when the icon pack
 * changes.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.services.IconPackManager
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlin.math.abs
import kotlin.math.max

/**
 * WELBEBEX Card Component
 */
@Composable
fun WelbebexCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cornerRadius: Int = 12,
    height: Dp = 140.dp,
    upAction: SwipeAction? = null,
    downAction: SwipeAction? = null,
    leftAction: SwipeAction? = null,
    rightAction: SwipeAction? = null,
    threshold: Dp = 60.dp,
    index: Int = 0,
    onLongPress: () -> Unit = {},
    onDoubleClick: () -> Unit = {},
    enableDoubleTap: Boolean = false,
    customIconBitmap: ImageBitmap? = null,
    albumArt: ImageBitmap? = null,
    mediaTitle: String? = null,
    mediaArtist: String? = null,
    isMediaPlaying: Boolean = false,
    onPlayPause: () -> Unit = {},
    onNext: () -> Unit = {},
    onPrevious: () -> Unit = {},
    // Per-direction swipe colors
    swipeColors: Map<SwipeDirection, Color> = emptyMap(),
    // Color morph transition between directions
    colorMorphMode: String = "OFF",
    // Custom persistent background image
    backgroundImageUri: String? = null
) {
    // AnimatePresence-style visibility state
    val isVisible = remember { mutableStateOf(false) }
    
    // Keyed on Unit, the delay runs once each time the card enters composition, so a card at index
    // 5 waits 200 ms before it becomes visible. A negative index gives a negative delay, which
    // delay treats as no wait.
    LaunchedEffect(Unit) {
        // Staggered entrance animation
        kotlinx.coroutines.delay(index * 40L)
        // Setting this to true starts the enter transition below. Nothing here sets it back to
        // false, so the card never animates out.
        isVisible.value = true
    }

    val density = androidx.compose.ui.platform.LocalDensity.current
    val haptic = androidx.compose.ui.platform.LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    
    // Keep the latest actions for the long-lived swipe handler
    val currentUpAction = rememberUpdatedState(upAction)
    val currentDownAction = rememberUpdatedState(downAction)
    val currentLeftAction = rememberUpdatedState(leftAction)
    val currentRightAction = rememberUpdatedState(rightAction)

    // The caller's modifier goes on the visibility container, not the inner Box. The card starts
    // half its own width to the left and fully transparent, and both motions take 400 ms.
    androidx.compose.animation.AnimatedVisibility(
        visible = isVisible.value,
        modifier = modifier,
        enter = androidx.compose.animation.slideInHorizontally(
            initialOffsetX = { -it / 2 },
            animationSpec = androidx.compose.animation.core.tween(400)
        ) + androidx.compose.animation.fadeIn(
            animationSpec = androidx.compose.animation.core.tween(400),
            initialAlpha = 0f
        )
    ) {
        // Swipe distance is measured in pixels against the threshold, 60 dp unless given. At a
        // density of 2.75 this is 165 px.
        val thresholdPx = with(density) { threshold.toPx() }
        
        // This drag state is remembered inside the animated content, so it exists only once the
        // card is shown. The drag handler resets all three values at start, end and cancel.
        var dragOffset by remember { mutableStateOf(Offset.Zero) }
        var activeDirection by remember { mutableStateOf(SwipeDirection.NONE) }
        // Both progress animations and the reveal check isDragging, so a direction left over after
        // release has no visual effect.
        var isDragging by remember { mutableStateOf(false) }

        // Animate overlay alpha for reveal feel
        val revealAlpha by animateFloatAsState(
            targetValue = if (isDragging && activeDirection != SwipeDirection.NONE) {
                // Progress uses the larger axis, not the distance along the active direction. With
                // a 165 px threshold, a drag of (-80, 40) gives 80 / 165 ≈ 0.48, and anything at
                // or past 165 px on either axis clamps to 1.
                val progress = max(abs(dragOffset.x), abs(dragOffset.y)) / thresholdPx
                progress.coerceIn(0f, 1f)
            } else 0f,
            animationSpec = tween(100),
            label = "revealAlpha"
        )

        // Animate color morph progress (0 = base color, 1 = target color)
        val morphProgress by animateFloatAsState(
            targetValue = if (isDragging && activeDirection != SwipeDirection.NONE &&
                swipeColors.containsKey(activeDirection)) {
                // This uses the same measure as revealAlpha, but only when swipeColors has an
                // entry for the active direction. A spring replaces the 100 ms tween, so the color
                // trails the finger.
                val progress = max(abs(dragOffset.x), abs(dragOffset.y)) / thresholdPx
                progress.coerceIn(0f, 1f)
            } else 0f,
            animationSpec = spring(stiffness = 200f),
            label = "morphProgress"
        )

        // Compute the target color for the current swipe direction
        val targetColor = swipeColors[activeDirection] ?: color
        // lerp blends each channel, so at progress 0.5 the color is halfway between base and
        // target. With no color for the direction, targetColor equals color and the result stays
        // the base color.
        val animatedBgColor = androidx.compose.ui.graphics.lerp(color, targetColor, morphProgress)

        // The reveal reads the plain parameters during composition. The drag handler reads the
        // rememberUpdatedState copies instead, because its pointerInput is keyed on Unit and never
        // restarts.
        val activeAction = when(activeDirection) {
            SwipeDirection.UP -> upAction
            SwipeDirection.DOWN -> downAction
            SwipeDirection.LEFT -> leftAction
            SwipeDirection.RIGHT -> rightAction
            SwipeDirection.NONE -> null
        }

        // isGlass switches the background, the border and every text and icon tint below. Glass
        // uses translucent gradients with white content, and the other style uses a solid color
        // with black content.
        val isGlass = com.welbebex.launcher.ui.theme.WelbebexTheme.colors.isGlass

        val cardShape = androidx.compose.foundation.shape.RoundedCornerShape(cornerRadius.dp)
        // Only the "SOLID" morph mode tints the whole card background
        val currentBgColor = if (colorMorphMode == "SOLID") animatedBgColor else color
        // In glass mode the fill runs from 28% to 10% opacity and the 1 dp border from 70% to 15%.
        // Both follow currentBgColor, so SOLID morphing tints the border as well.
        val bgModifier = if (isGlass) {
            Modifier
                .background(
                    androidx.compose.ui.graphics.Brush.linearGradient(
                        colors = listOf(
                            currentBgColor.copy(alpha = 0.28f),
                            currentBgColor.copy(alpha = 0.1f)
                        )
                    )
                )
                .border(
                    width = 1.dp,
                    brush = androidx.compose.ui.graphics.Brush.linearGradient(
                        colors = listOf(
                            currentBgColor.copy(alpha = 0.7f),
                            currentBgColor.copy(alpha = 0.15f)
                        )
                    ),
                    shape = cardShape
                )
        } else {
            Modifier.background(currentBgColor)
        }

        // clip comes before the backgrounds, so the fill and the gradient overlay take the rounded
        // shape. The tap detector and the drag detector are separate pointerInput blocks on the
        // same Box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .clip(cardShape)
                .then(bgModifier)
                // Directional gradient overlay when colorMorphMode == "GRADIENT"
                .then(
                    if (colorMorphMode == "GRADIENT" && morphProgress > 0f && targetColor != color) {
                        // The strong end of the gradient sits on the side the drag moves away
                        // from: at the bottom for UP and at the left edge for RIGHT. Infinite
                        // start or end values stretch the brush to the drawn size. The strong end
                        // reaches 0.8 alpha when morphProgress is 1.
                        val gradientBrush = when (activeDirection) {
                            SwipeDirection.UP -> androidx.compose.ui.graphics.Brush.verticalGradient(
                                colors = listOf(
                                    targetColor.copy(alpha = morphProgress * 0.8f),
                                    androidx.compose.ui.graphics.Color.Transparent
                                ),
                                startY = Float.POSITIVE_INFINITY,
                                endY = 0f
                            )
                            SwipeDirection.DOWN -> androidx.compose.ui.graphics.Brush.verticalGradient(
                                colors = listOf(
                                    targetColor.copy(alpha = morphProgress * 0.8f),
                                    androidx.compose.ui.graphics.Color.Transparent
                                ),
                                startY = 0f,
                                endY = Float.POSITIVE_INFINITY
                            )
                            SwipeDirection.LEFT -> androidx.compose.ui.graphics.Brush.horizontalGradient(
                                colors = listOf(
                                    targetColor.copy(alpha = morphProgress * 0.8f),
                                    androidx.compose.ui.graphics.Color.Transparent
                                ),
                                startX = Float.POSITIVE_INFINITY,
                                endX = 0f
                            )
                            SwipeDirection.RIGHT -> androidx.compose.ui.graphics.Brush.horizontalGradient(
                                colors = listOf(
                                    targetColor.copy(alpha = morphProgress * 0.8f),
                                    androidx.compose.ui.graphics.Color.Transparent
                                ),
                                startX = 0f,
                                endX = Float.POSITIVE_INFINITY
                            )
                            else -> null
                        }
                        // NONE gives no brush. After release the direction resets to NONE, so
                        // targetColor falls back to color and the condition above turns false.
                        if (gradientBrush != null) Modifier.background(gradientBrush) else Modifier
                    } else Modifier
                )
                // Detect taps, double taps and long presses
                .pointerInput(enableDoubleTap, onClick, onDoubleClick, onLongPress) {
                    // Keyed on the flag and the callbacks, so the detector restarts with fresh
                    // lambdas when they change. When onDoubleTap is set, detectTapGestures waits
                    // to rule out a second tap before it calls onTap, so single taps arrive later
                    // with enableDoubleTap on. A long press plays haptic feedback before its
                    // callback.
                    detectTapGestures(
                        onTap = { onClick() },
                        onDoubleTap = if (enableDoubleTap) {
                            { onDoubleClick() }
                        } else null,
                        onLongPress = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongPress()
                        }
                    )
                }
                // Swipe drag logic
                .pointerInput(Unit) {
                    // Keyed on Unit, so recomposition during a drag does not restart the detector.
                    // For this reason the actions are read through the updated-state holders. A
                    // drag begins only past touch slop, so plain taps go to the tap detector.
                    detectDragGestures(
                        onDragStart = {
                            isDragging = true
                            dragOffset = Offset.Zero
                            activeDirection = SwipeDirection.NONE
                        },
                        onDragEnd = {
                            val action = when (activeDirection) {
                                SwipeDirection.UP -> currentUpAction.value
                                SwipeDirection.DOWN -> currentDownAction.value
                                SwipeDirection.LEFT -> currentLeftAction.value
                                SwipeDirection.RIGHT -> currentRightAction.value
                                SwipeDirection.NONE -> null
                            }
                            if (action != null && max(abs(dragOffset.x), abs(dragOffset.y)) >= thresholdPx) {
                                // An action fires only if one exists for the final direction and
                                // the larger axis reached the threshold at release. With a 165 px
                                // threshold, a release at (0, -170) runs the UP action, and a
                                // release at (0, -150) does nothing.
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                action.onTrigger()
                            }
                            isDragging = false
                            dragOffset = Offset.Zero
                            activeDirection = SwipeDirection.NONE
                        },
                        onDragCancel = {
                            isDragging = false
                            dragOffset = Offset.Zero
                            activeDirection = SwipeDirection.NONE
                        },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            dragOffset += dragAmount
                            activeDirection = calculateDirection(dragOffset)
                        }
                    )
                }
        ) {
            // Custom background image layer (skipped when album art is shown)
            if (backgroundImageUri != null && albumArt == null) {
                // The context is read during composition because the loading effect below needs
                // it.
                val context = androidx.compose.ui.platform.LocalContext.current
                // Keyed on the URI, so a new URI starts from null and shows nothing until the
                // loader fills this holder. The effect restarts for each new URI.
                val bgBitmap = remember(backgroundImageUri) { mutableStateOf<ImageBitmap?>(null) }
                LaunchedEffect(backgroundImageUri) {
                    loadBackgroundBitmap(backgroundImageUri, context, bgBitmap)
                }
                // The image is drawn at 70% opacity under a 30% black scrim. Both come before the
                // content Box, so they sit beneath the icon and text.
                bgBitmap.value?.let { bitmap ->
                    androidx.compose.foundation.Image(
                        bitmap = bitmap,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().alpha(0.7f),
                        contentScale = androidx.compose.ui.layout.ContentScale.Crop
                    )
                    // Dark scrim
                    Box(
                        Modifier.fillMaxSize().background(
                            androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.3f)
                        )
                    )
                }
            }

            // Media artwork background
            if (albumArt != null) {
                // Album art takes priority over the custom background, since the block above is
                // skipped whenever albumArt is set. The art is drawn at 85% opacity under the same
                // scrim.
                androidx.compose.foundation.Image(
                    bitmap = albumArt,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().alpha(0.85f),
                    contentScale = androidx.compose.ui.layout.ContentScale.Crop
                )
                // Dark scrim
                Box(
                    Modifier.fillMaxSize().background(
                        androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.3f)
                    )
                )
            }

            // Everything inside is inset by 16 dp. Later children draw over earlier ones, so the
            // reveal at the end covers the icon and the text.
            Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                // A non-null mediaTitle alone makes this a media card, even with no album art. The
                // icon then shows pause while playing and play otherwise.
                val isMediaCard = mediaTitle != null
                val displayIcon = if (isMediaCard) {
                    if (isMediaPlaying) WelbebexIcons.pause else WelbebexIcons.play
                } else icon
                // Album art is checked first, then glass. Only solid cards without art get the 40%
                // black tint.
                val iconTint = when {
                    albumArt != null -> WelbebexColors.white.copy(alpha = 0.8f)
                    isGlass -> WelbebexColors.white.copy(alpha = 0.7f)
                    else -> WelbebexColors.black.copy(alpha = 0.4f)
                }

                // Top-right icon, doubles as play/pause for media cards
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(48.dp)
                        .alpha(1f - revealAlpha * 0.8f)
                        .then(
                            if (isMediaCard) {
                                // Keyed on isMediaPlaying, so the detector restarts when the
                                // playing state flips. Only media cards give the icon its own tap
                                // handler.
                                Modifier.pointerInput(isMediaPlaying) {
                                    detectTapGestures(onTap = { onPlayPause() })
                                }
                            } else Modifier
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // A custom bitmap replaces any vector icon, including the play and pause
                    // icons, and is drawn without a tint.
                    if (customIconBitmap != null) {
                        Image(
                            bitmap = customIconBitmap,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize()
                        )
                    } else {
                        Icon(
                            imageVector = displayIcon,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            tint = iconTint
                        )
                    }
                }

                // Like the icon, the text block fades as the reveal grows and reaches 20% opacity
                // at full reveal, since 1 - 1 × 0.8 = 0.2.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .alpha(1f - revealAlpha * 0.8f)
                        .padding(4.dp)
                ) {
                    // Shrink the title until it fits, down to half size
                    var titleFontSizeMultiplier by remember(mediaTitle ?: title) { mutableStateOf(1f) }
                    // Each overflowing layout cuts the multiplier by 10% and recomposes, which
                    // lays the text out again. The steps run 1, 0.9, 0.81 and so on, until it fits
                    // or reaches the 0.5 floor after about seven steps, since 0.9^7 is 0.478 and
                    // is clamped. The multiplier is only ever reduced, and starts again at 1 for a
                    // new title.
                    Text(
                        text = (mediaTitle ?: title).uppercase(),
                        color = if (albumArt == null && !isGlass) WelbebexColors.black else WelbebexColors.white,
                        fontWeight = FontWeight.Black,
                        maxLines = 1,
                        style = WelbebexTypography.titleLarge.copy(fontSize = WelbebexTypography.titleLarge.fontSize * titleFontSizeMultiplier),
                        onTextLayout = { textLayoutResult ->
                            if (textLayoutResult.hasVisualOverflow && titleFontSizeMultiplier > 0.5f) {
                                titleFontSizeMultiplier = (titleFontSizeMultiplier * 0.9f).coerceAtLeast(0.5f)
                            }
                        }
                    )
                    
                    // Same shrink-to-fit scaling for the subtitle
                    if (height > 100.dp || mediaArtist != null) {
                        // The subtitle shows only on cards taller than 100 dp, or whenever an
                        // artist is given. The default height of 140 dp shows it. The multiplier
                        // starts again at 1 when the displayed text changes.
                        var subtitleFontSizeMultiplier by remember(mediaArtist ?: subtitle) { mutableStateOf(1f) }
                        Text(
                            text = (mediaArtist ?: subtitle).uppercase(),
                            color = if (albumArt == null && !isGlass)
                                WelbebexColors.black.copy(alpha = 0.7f)
                            else
                                WelbebexColors.white.copy(alpha = 0.8f),
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            style = WelbebexTypography.labelMedium.copy(fontSize = WelbebexTypography.labelMedium.fontSize * subtitleFontSizeMultiplier),
                            onTextLayout = { textLayoutResult ->
                                if (textLayoutResult.hasVisualOverflow && subtitleFontSizeMultiplier > 0.5f) {
                                    subtitleFontSizeMultiplier = (subtitleFontSizeMultiplier * 0.9f).coerceAtLeast(0.5f)
                                }
                            }
                        )
                    }
                }

                // Media controls
                if (mediaTitle != null) {
                    // Previous and next buttons are shown only for media cards. Each sits on a 32
                    // dp dark square with its own tap detector.
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(4.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(WelbebexColors.black.copy(alpha = 0.5f))
                                .pointerInput(Unit) {
                                    detectTapGestures(onTap = { onPrevious() })
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = WelbebexIcons.skipPrevious,
                                contentDescription = null,
                                tint = WelbebexColors.white,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(WelbebexColors.black.copy(alpha = 0.5f))
                                .pointerInput(Unit) {
                                    detectTapGestures(onTap = { onNext() })
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = WelbebexIcons.skipNext,
                                contentDescription = null,
                                tint = WelbebexColors.white,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }
                }

                // Reveal of the pending swipe action
                if (isDragging && activeAction != null) {
                    // The reveal fills the padded area and fades in with revealAlpha as the drag
                    // nears the threshold. It needs an action for the current direction, so a drag
                    // toward a direction with no action shows nothing.
                    Box(
                        modifier = Modifier.fillMaxSize().alpha(revealAlpha),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // A package name comes first, then a vector icon, then the label text.
                            // An action with a package name shows its app icon even if it also has
                            // an icon.
                            if (activeAction.packageName != null) {
                                AppIcon(
                                    packageName = activeAction.packageName,
                                    modifier = Modifier.size(64.dp)
                                )
                            } else if (activeAction.icon != null) {
                                Icon(
                                    imageVector = activeAction.icon,
                                    contentDescription = null,
                                    modifier = Modifier.size(48.dp),
                                    tint = if (isGlass) WelbebexColors.white else WelbebexColors.black
                                )
                            } else {
                                Text(
                                    text = activeAction.label.uppercase(),
                                    style = WelbebexTypography.titleLarge,
                                    color = if (isGlass) WelbebexColors.white else WelbebexColors.black,
                                    fontWeight = FontWeight.Black
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Works on the total offset since the drag began, not the latest step. Inside 20 px on both axes
 * the result is NONE. Otherwise the larger axis wins and ties go vertical, so (30, -30) is UP,
 * (40, 10) is RIGHT and (-25, 5) is LEFT. Screen y grows downward, so a positive y is DOWN. The 20
 * is in pixels, so its physical size depends on density. A drag that returns near its start ends
 * as NONE and triggers nothing.
 */
private fun calculateDirection(offset: Offset): SwipeDirection {
    val absX = abs(offset.x)
    val absY = abs(offset.y)
    
    // Threshold for "NONE" (quick tap)
    if (absX < 20 && absY < 20) return SwipeDirection.NONE

    return if (absX > absY) {
        if (offset.x > 0) SwipeDirection.RIGHT else SwipeDirection.LEFT
    } else {
        if (offset.y > 0) SwipeDirection.DOWN else SwipeDirection.UP
    }
}

/**
 * Shows the icon for a package name. Until a bitmap is set, it shows the navigation icon tinted
 * black.
 */
@Composable
private fun AppIcon(
    packageName: String,
    modifier: Modifier = Modifier
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // The current pack joins the package name as a key of both the holder and the effect.
    // Switching packs clears the bitmap and starts a new load.
    val currentPack = IconPackManager.currentPack.value
    val iconBitmap = remember(packageName, currentPack) { mutableStateOf<ImageBitmap?>(null) }
    
    LaunchedEffect(packageName, currentPack) {
        // The load runs on Dispatchers.IO, off the main thread, and writes its result into the
        // state holder, which recomposes this function.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            loadAppIcon(context, packageName, iconBitmap)
        }
    }

    // Until the holder is set, or if the loader leaves it null, the fallback icon is drawn at the
    // same size.
    if (iconBitmap.value != null) {
        androidx.compose.foundation.Image(
            bitmap = iconBitmap.value!!,
            contentDescription = null,
            modifier = modifier
        )
    } else {
        // Fallback to WELBEBEX navigation icon
        androidx.compose.material3.Icon(
            imageVector = com.welbebex.launcher.ui.theme.WelbebexIcons.navigation,
            contentDescription = null,
            modifier = modifier,
            tint = com.welbebex.launcher.ui.theme.WelbebexColors.black
        )
    }
}
