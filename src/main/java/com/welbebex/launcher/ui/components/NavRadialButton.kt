/*
 * Renders a bar-shaped navigation button that opens a radial route picker and launches
 * turn-by-turn navigation. A tap calls onNavClick. A long press followed by a drag shows a
 * full-screen popup ring: slot 0 is drive mode, and the other slots are the saved routes in list
 * order. As the finger moves, NavRadialButton converts each pointer position to window coordinates
 * and passes it to updateNavSelection, which turns the angle around the ring centre into a slot
 * index held in selectedIdx. On release that index goes to triggerNavSelection, which calls
 * onDriveModeClick or starts a maps intent for the route's address, and the ring closes with the
 * index reset to -1.
 */
package com.welbebex.launcher.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.atan2

/**
 * Composes the button and, while showNavRadial is true, the popup ring. All ring state lives in
 * remembered locals, so it survives recomposition and starts fresh when the composable re-enters
 * the tree.
 */
@Composable
fun NavRadialButton(
    prefs: UserPreferences,
    cleanMode: Boolean,
    onNavClick: () -> Unit,
    onDriveModeClick: () -> Unit,
    swipeActions: Map<String, String>? = null,
    onSwipeAction: (String) -> Unit = {}
) {
    val haptics = LocalHapticFeedback.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val colors = WelbebexTheme.colors
    val isGlass = colors.isGlass
    val navColor = colors.secondary
    // Any value other than RIGHT is treated as a left sidebar.
    val isRight = prefs.sidebarPosition == "RIGHT"
    val inR = prefs.sidebarInnerCornerRadius.dp
    val outR = prefs.sidebarOuterCornerRadius.dp
    // RoundedCornerShape takes topStart, topEnd, bottomEnd and bottomStart in that order. On the
    // right the outer radius rounds the end-side corners, and on the left it rounds the start-side
    // corners.
    val navShape = if (isRight) RoundedCornerShape(inR, outR, outR, inR) else RoundedCornerShape(outR, inR, inR, outR)

    val scope = rememberCoroutineScope()
    // Controls whether the popup exists at all; selectedIdx below is the highlighted slot, with -1
    // meaning none.
    var showNavRadial by remember { mutableStateOf(false) }
    var selectedIdx by remember { mutableStateOf(-1) }
    // Both centres are window pixels refreshed on every layout pass. The drag handlers read them
    // through the state delegates, so they see current values rather than ones captured when the
    // gesture loop started.
    var buttonCenter by remember { mutableStateOf(Offset.Zero) }
    var ringCenter by remember { mutableStateOf(Offset.Zero) }
    
    // Fades the popup in over 200 ms when it opens.
    val navMenuAlpha by animateFloatAsState(
        targetValue = if (showNavRadial) 1f else 0f,
        animationSpec = tween(200),
        label = "navMenuAlpha"
    )
    
    // Springs the popup content from 80% to full size on open; the hit test in updateNavSelection
    // uses the unscaled radius throughout.
    val navMenuScale by animateFloatAsState(
        targetValue = if (showNavRadial) 1f else 0.8f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 400f),
        label = "navMenuScale"
    )

    val routes = prefs.savedNavRoutes
    // Slot 0 is always drive mode, so itemCount is at least 1 and angleStep never divides by zero.
    // With three routes it is 4 and each slot spans 90 degrees; with no routes the single drive
    // slot spans all 360.
    val itemCount = routes.size + 1
    val angleStep = 360f / itemCount.toFloat()
    // The 130 dp ring radius in pixels places the items and also sizes the dead zone in
    // updateNavSelection.
    val radiusPx = with(density) { 130.dp.toPx() }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .onGloballyPositioned { coords ->
                val pos = coords.positionInWindow()
                val size = coords.size
                // Centre of the button in window pixels, used to turn button-local pointer
                // positions into window positions.
                buttonCenter = Offset(pos.x + size.width / 2f, pos.y + size.height / 2f)
                // The ring is drawn around the centre of the full-screen popup, the window's centre.
                val window = coords.findRootCoordinates().size
                ringCenter = Offset(window.width / 2f, window.height / 2f)
            }
            .then(
                if (isGlass) {
                    // Glass theme: a diagonal gradient fill from 35% to 15% alpha, with a border
                    // fading from 60% to 10%.
                    Modifier
                        .clip(navShape)
                        .background(
                            Brush.linearGradient(
                                colors = listOf(
                                    navColor.copy(alpha = 0.35f),
                                    navColor.copy(alpha = 0.15f)
                                )
                            )
                        )
                        .border(
                            1.dp,
                            Brush.linearGradient(
                                colors = listOf(
                                    navColor.copy(alpha = 0.6f),
                                    navColor.copy(alpha = 0.1f)
                                )
                            ),
                            navShape
                        )
                } else {
                    // Solid fill, dropped to half opacity in clean mode.
                    Modifier
                        .clip(navShape)
                        .background(if (cleanMode) navColor.copy(alpha = 0.5f) else navColor)
                }
            )
            .pointerInput(swipeActions, onNavClick) {
                // Restarts the tap detector whenever swipeActions or onNavClick change, so the
                // handler calls the current callback.
                detectTapGestures(
                    onTap = { onNavClick() }
                )
            }
            .pointerInput(itemCount, routes) {
                // Keyed on itemCount and routes, so the gesture loop restarts with the current
                // slot geometry and route list. The popup has no pointer handling, so the drag
                // that began on the button keeps arriving here in button-local coordinates. Adding
                // the local position to buttonCenter minus half the element size gives window
                // coordinates: a 400 by 80 button at window (0, 1000) has centre (200, 1040), and
                // local (100, 40) maps to (100, 1040). onDragStart clears selectedIdx first, so
                // the first slot picked produces a haptic tick.
                detectDragGesturesAfterLongPress(
                    onDragStart = { startOffset ->
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        selectedIdx = -1
                        showNavRadial = true
                        
                        // Calculate global touch position from local button coordinates
                        val globalTouch = Offset(
                            x = buttonCenter.x + startOffset.x - size.width / 2f,
                            y = buttonCenter.y + startOffset.y - size.height / 2f
                        )
                        selectedIdx = updateNavSelection(globalTouch, radiusPx, itemCount, angleStep, haptics, ringCenter, selectedIdx)
                    },
                    onDrag = { change, offset ->
                        // Convert the local pointer position to window coordinates
                        val globalTouch = Offset(
                            x = buttonCenter.x + change.position.x - size.width / 2f,
                            y = buttonCenter.y + change.position.y - size.height / 2f
                        )
                        selectedIdx = updateNavSelection(globalTouch, radiusPx, itemCount, angleStep, haptics, ringCenter, selectedIdx)
                        change.consume()
                    },
                    onDragEnd = {
                        if (selectedIdx != -1) {
                            // Only a slot held outside the dead zone at release fires; releasing
                            // in the centre or a cancelled drag just closes the ring.
                            triggerNavSelection(onDriveModeClick, routes, context, selectedIdx)
                        }
                        showNavRadial = false
                        selectedIdx = -1
                    },
                    onDragCancel = {
                        showNavRadial = false
                        selectedIdx = -1
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // White on glass, onPrimary otherwise.
        Icon(
            imageVector = WelbebexIcons.navigation,
            contentDescription = "Navigation",
            modifier = Modifier.size(32.dp),
            tint = if (isGlass) WelbebexColors.white else WelbebexTheme.colors.onPrimary
        )
    }

    if (showNavRadial) {
        // Back dismisses the ring but taps outside do not. Dismissal resets the selection the same
        // way a cancelled drag does.
        Popup(
            onDismissRequest = { 
                showNavRadial = false
                selectedIdx = -1
            },
            properties = PopupProperties(
                focusable = false,
                dismissOnBackPress = true,
                dismissOnClickOutside = false
            )
        ) {
            // Dim layer over the whole window; the fade and scale apply to everything inside it,
            // and centre alignment puts the hub and ring where ringCenter expects them.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(navMenuAlpha)
                    .background(Color.Black.copy(alpha = 0.75f))
                    .scale(navMenuScale),
                contentAlignment = Alignment.Center
            ) {
                // Ring Background Decorative elements
                Box(
                    modifier = Modifier
                        .size(with(density) { radiusPx.toDp() * 2.2f })
                        .border(1.dp, colors.secondary.copy(alpha = 0.15f), CircleShape)
                )
                // With the circle above, these decorative rings have diameters of 2.2 and 1.5
                // times the radius, 286 dp and 195 dp, framing the 260 dp item ring from outside
                // and inside.
                Box(
                    modifier = Modifier
                        .size(with(density) { radiusPx.toDp() * 1.5f })
                        .border(1.dp, colors.primary.copy(alpha = 0.1f), CircleShape)
                )

                // Center Hub
                Column(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .background(if (selectedIdx >= 0) colors.secondary else colors.primary.copy(alpha = 0.2f))
                        .border(2.dp, colors.secondary.copy(alpha = 0.5f), CircleShape),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The hub reads HOLD until a slot is chosen, then GO in inverted colours.
                    Text(
                        text = if (selectedIdx >= 0) "GO" else "HOLD",
                        color = if (selectedIdx >= 0) colors.onSecondary else colors.secondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black
                    )
                    Icon(
                        imageVector = WelbebexIcons.navigation,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = if (selectedIdx >= 0) colors.onSecondary else colors.secondary
                    )
                }

                // Radial Buttons
                for (i in 0 until itemCount) {
                    // Subtracting 90 degrees puts slot 0 at the top, and because screen y grows
                    // downward, increasing angles run clockwise. With four slots, slot 1 sits at 0
                    // degrees, to the right at (130 dp, 0), and slot 2 sits straight below.
                    val angleDeg = (i * angleStep) - 90f
                    val angleRad = Math.toRadians(angleDeg.toDouble())
                    val x = (radiusPx * cos(angleRad)).toFloat()
                    val y = (radiusPx * sin(angleRad)).toFloat()
                    
                    val isDrive = (i == 0)
                    // routeIdx is meaningful only for i of 1 or more; routes[routeIdx] is read
                    // only on the non-drive branches.
                    val routeIdx = i - 1
                    val isSelected = (selectedIdx == i)

                    // A selected slot takes the secondary colour. Otherwise drive is orange, and
                    // routes alternate between primary on even indices and tertiary on odd ones.
                    val rowColor = if (isSelected) colors.secondary else {
                        if (isDrive) WelbebexColors.orange else if (i % 2 == 0) colors.primary else colors.tertiary
                    }

                    // The offset shifts the whole column, icon plus label, from the centre, so the
                    // column's centre is what lands on the ring point.
                    Column(
                        modifier = Modifier
                            .offset(with(density) { x.toDp() }, with(density) { y.toDp() }),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // A selected slot grows from 58 to 72 dp with an opaque fill. The black
                        // disc inside, inset by 2 dp, leaves a coloured rim.
                        Box(
                            modifier = Modifier
                                .size(if (isSelected) 72.dp else 58.dp)
                                .clip(CircleShape)
                                .background(rowColor.copy(alpha = if (isSelected) 1f else 0.3f))
                                .border(2.dp, rowColor, CircleShape)
                                .padding(2.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(CircleShape)
                                    .background(Color.Black)
                            ) {
                                Icon(
                                    imageVector = if (isDrive) {
                                        WelbebexIcons.speed
                                    } else {
                                        // Auto-parking routes get a parking icon, others a car.
                                        if (routes[routeIdx].isAutoParking) WelbebexIcons.parking else WelbebexIcons.car
                                    },
                                    contentDescription = null,
                                    modifier = Modifier.size(if (isSelected) 32.dp else 26.dp).align(Alignment.Center),
                                    tint = rowColor
                                )
                            }
                        }
                        
                        // Label
                        Box(
                            modifier = Modifier
                                .width(80.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(if (isSelected) colors.secondary else Color.Transparent)
                                .padding(horizontal = 4.dp, vertical = 2.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Auto-parking routes are labelled PARKING regardless of name. Other
                            // names are uppercased and cut to one line within the 80 dp label.
                            Text(
                                text = if (isDrive) "DRIVE" else {
                                    if (routes[routeIdx].isAutoParking) "PARKING" else routes[routeIdx].name.uppercase()
                                },
                                color = if (isSelected) colors.onSecondary else WelbebexColors.cream,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = WelbebexTypography.labelSmall
                            )
                        }
                    }
                }

                // Instruction banner at the bottom
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 60.dp),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Mirrors the hub: it prompts a release once a slot is selected.
                        Text(
                            text = if (selectedIdx >= 0) "RELEASE TO SET COURSE" else "DRAG TO TARGET ROUTE",
                            color = colors.secondary,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 2.sp,
                            style = WelbebexTypography.labelMedium
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // A thin underline that fades out at both ends.
                        Box(
                            modifier = Modifier
                                .width(140.dp)
                                .height(2.dp)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(Color.Transparent, colors.secondary, Color.Transparent)
                                    )
                                )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps a window touch position to a slot index around ringCenter, or to -1 inside the dead zone.
 * It ticks whenever the result differs from the previous selection passed in as selected.
 */
private fun updateNavSelection(
    touchPos: Offset,
    radiusPx: Float,
    itemCount: Int,
    angleStep: Float,
    haptics: HapticFeedback,
    ringCenter: Offset,
    selected: Int
): Int {
    // The offset is measured from the popup's centre, where the ring is drawn, so the chosen slot
    // is the one under the finger.
    val dx = touchPos.x - ringCenter.x
    val dy = touchPos.y - ringCenter.y
    // With the 130 dp ring the dead zone reaches 32.5 dp from the centre. Beyond it the slot
    // depends on angle alone, so a touch far outside the ring still selects.
    val dist = sqrt(dx * dx + dy * dy)
    
    // Only nominate items if we are outside the inner 25% circle
    return if (dist > radiusPx * 0.25f && itemCount > 0) {
        // atan2(y, x) is standard, but we want 0 degrees at top (-90 offset),
        // increasing clockwise. So we use atan2(x, -y) which matches Up=0, Right=90, Down=180, Left=270.
        var angle = Math.toDegrees(atan2(dx.toDouble(), -dy.toDouble()))
        // atan2 returns -180 to 180, so negatives wrap into 0 to 360; a touch slightly left of
        // straight up at -10 degrees becomes 350.
        if (angle < 0) angle += 360.0
        // Adding half a step centres each sector on its icon. With angleStep 90, an angle of 350
        // gives (350 + 45) / 90 = 4.38, truncated to 4, and 4 % 4 = 0, the drive slot; 100 gives
        // 1.61, which is slot 1. The modulo folds the sector straddling 0 degrees back onto slot
        // 0.
        val idx = (((angle + angleStep / 2f) / angleStep).toInt()) % itemCount
        val newIdx: Int
        if (idx in 0 until itemCount) newIdx = idx else newIdx = -1
        
        // Ticks only when the slot changes, so dragging within one sector stays silent.
        if (newIdx != selected) {
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        newIdx
    } else {
        // Entering the dead zone from a selected slot ticks once; staying inside it does not.
        if (selected != -1) {
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        -1
    }
}

/**
 * Acts on a released slot: 0 starts drive mode, 1 through routes.size open navigation to the route
 * at idx - 1, and any other index does nothing.
 */
private fun triggerNavSelection(
    onDriveModeClick: () -> Unit,
    routes: List<com.welbebex.launcher.data.NavRoute>,
    context: android.content.Context,
    idx: Int
) {
    if (idx == 0) {
        onDriveModeClick()
    } else if (idx in 1..routes.size) {
        val route = routes[idx - 1]
        // Any exception from parsing or starting an activity, for example
        // ActivityNotFoundException when no app handles the geo URI, is caught and ignored, so
        // that release does nothing.
        try {
            // Builds a Google Maps turn-by-turn URI with the URL-encoded address as destination
            // and driving mode.
            val uri = android.net.Uri.parse("google.navigation:q=${android.net.Uri.encode(route.address)}&mode=d")
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
            // Targets the Google Maps package. FLAG_ACTIVITY_NEW_TASK lets the activity start from
            // a context that is not an activity.
            intent.`package` = "com.google.android.apps.maps"
            intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            // When Google Maps cannot handle the intent, it falls back to a geo query with the
            // same encoded address, open to any installed app that handles geo URIs.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                val fallback = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0?q=${android.net.Uri.encode(route.address)}"))
                fallback.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(fallback)
            }
        } catch (ex: Exception) {}
    }
}
