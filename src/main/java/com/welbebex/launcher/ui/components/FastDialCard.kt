/*
 * Renders a launcher card that opens the system dialer on tap and, after a long press and drag,
 * shows a full-screen radial picker of the fast-dial contacts from UserPreferences; releasing over
 * a contact calls it. A layout callback records the card centre and the window centre in window
 * coordinates, and the drag handler combines them with the pointer to pick a slot by angle. Menu
 * visibility, the selected index and a pending number are state shared by the gesture callbacks,
 * the popup and the permission launcher. Without CALL_PHONE the number is parked while permission
 * is asked, then called or shown on the dial screen.
 */
package com.welbebex.launcher.ui.components

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.ContextCompat
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import com.welbebex.launcher.util.performHaptic
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// ─────────────────────────────────────────────────────────────────────────────
// FastDialCard
// Shows phone icon + large "DIAL" + missed call badge
// Long-press-and-drag opens radial contact picker → release calls chosen contact
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun FastDialCard(
    modifier:        Modifier = Modifier,
    isEditMode:      Boolean = false,
    backgroundColor: Color = WelbebexColors.violet,
    missedCallCount: Int = 0,
    cornerRadius:    Int = 12,
    onEditClick:     () -> Unit = {}
) {
    val context  = LocalContext.current
    // remember keeps the same preferences instance across recompositions, while the contacts list
    // is read from it each time the function recomposes.
    val prefs    = remember { UserPreferences.getInstance(context) }
    val contacts = prefs.fastDialContacts
    val haptics  = LocalHapticFeedback.current
    // Density converts the dp ring radius to pixels for hit-testing and converts pixel offsets
    // back to dp for placing the bubbles.
    val density  = LocalDensity.current

    // ── Call permission launcher ──────────────────────────────────────────────
    // Holds the number while the permission dialog is shown
    var pendingCallNumber by remember { mutableStateOf("") }

    // Result callback of the permission request, run after the system dialog closes; it reads the
    // pendingCallNumber that directCall set before launching. A grant places the call, a denial
    // falls back to ACTION_DIAL, which opens the dialer with the number filled in and needs no
    // permission, and a blank number does nothing.
    val callPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && pendingCallNumber.isNotBlank()) {
            try {
                // ACTION_CALL starts the call at once and is allowed only with CALL_PHONE, just
                // granted here; any failure to start the activity is swallowed so the card stays
                // usable.
                context.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$pendingCallNumber")).apply {
                    // The context from LocalContext may not be an Activity, and starting an
                    // activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (_: Exception) {}
        } else if (pendingCallNumber.isNotBlank()) {
            // Fallback to Dial screen if permission denied
            try {
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$pendingCallNumber")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (_: Exception) {}
        }
        // Cleared in every branch so a later result cannot dial a number left over from an earlier
        // request.
        pendingCallNumber = ""
    }

    // ── Direct call (for the drag-release) ────────────────────────────────────
    fun directCall(phone: String) {
        // Used by the drag-release path; the permission is checked at call time because the user
        // can grant or revoke it between drags.
        val hasPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.CALL_PHONE
        ) == PackageManager.PERMISSION_GRANTED

        if (hasPermission) {
            try {
                context.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (_: Exception) {}
        } else {
            // No permission yet — set the number, then launch the system dialog
            pendingCallNumber = phone
            // The call is not placed here; the launcher callback above completes it asynchronously
            // once the user answers the dialog.
            callPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
        }
    }

    // ── Radial menu state ─────────────────────────────────────────────────────
    var showRadialMenu by remember { mutableStateOf(false) }
    // -1 means no contact is highlighted; otherwise it is an index into contacts, and onDragEnd
    // only calls when it lies inside contacts.indices.
    var selectedIndex  by remember { mutableStateOf(-1) }
    // Window-coordinate centre of the card, refreshed by onGloballyPositioned and used to turn
    // card-local pointer positions into window coordinates.
    var cardCenter     by remember { mutableStateOf(Offset.Zero) }
    // Window-coordinate centre of the root layout; the popup's ring is centred there, so
    // hit-testing measures angles from this point rather than from the card.
    var ringCenter     by remember { mutableStateOf(Offset.Zero) }
    // Last pointer position in window coordinates, reset to the card centre when a drag starts.
    var dragPosition   by remember { mutableStateOf(Offset.Zero) }

    val radius   = 120.dp
    // Shared by the placement of the contact bubbles and the dead zone in onDrag; at density 3,
    // 120 dp becomes 360 px and the dead zone (30 percent) is 108 px.
    val radiusPx = with(density) { radius.toPx() }

    // Drives both the popup's alpha and the hub and bubble scale from 0 to 1 over 150 ms once the
    // menu opens.
    val scale by animateFloatAsState(
        targetValue   = if (showRadialMenu) 1f else 0f,
        animationSpec = tween(durationMillis = 150),
        label         = "menuScale"
    )

    // Kept at least 1 so angleStep never divides by zero; with no contacts count is 1 and
    // angleStep is 360, and onDrag skips selection because contacts is empty.
    val count     = contacts.size.coerceAtLeast(1)
    // Angular width of one slot; with 5 contacts each slot spans 72 degrees.
    val angleStep = 360f / count

    val isGlass   = WelbebexTheme.colors.isGlass
    // One shape is used for both the clip and the glass border so the border follows the rounded
    // corners.
    val cardShape = RoundedCornerShape(cornerRadius.dp)

    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(cardShape)
            .then(
                if (isGlass) {
                    // The glass theme replaces the solid fill with a translucent gradient and a
                    // gradient border, and the icon and label switch to white below.
                    Modifier
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    backgroundColor.copy(alpha = 0.28f),
                                    backgroundColor.copy(alpha = 0.1f)
                                )
                            )
                        )
                        .border(
                            1.dp,
                            Brush.linearGradient(
                                listOf(
                                    backgroundColor.copy(alpha = 0.7f),
                                    backgroundColor.copy(alpha = 0.15f)
                                )
                            ),
                            cardShape
                        )
                } else {
                    Modifier.background(backgroundColor)
                }
            )
            .onGloballyPositioned { coords ->
                val pos  = coords.positionInWindow()
                // size is in pixels, the same unit as positionInWindow, so halving it gives the
                // centre offset directly.
                val size = coords.size
                // The centre is stored in window coordinates and refreshed on every layout, so
                // onDrag can work with the card's current position. The ring is drawn around the
                // centre of the full-screen popup, the window's centre.
                cardCenter = Offset(
                    pos.x + size.width  / 2f,
                    pos.y + size.height / 2f
                )
                val window = coords.findRootCoordinates().size
                ringCenter = Offset(window.width / 2f, window.height / 2f)
            }
            .pointerInput(isEditMode) {
                // pointerInput is keyed on isEditMode, so toggling edit mode restarts this block;
                // in edit mode no detector is installed and only the clickable below reacts.
                if (!isEditMode) {
                    // The drag begins only after a long press, so an ordinary tap still reaches
                    // clickable; onDragStart opens the menu with nothing selected, onDragEnd calls
                    // only when a valid slot is highlighted, and cancel just closes the menu.
                    detectDragGesturesAfterLongPress(
                        onDragStart = {
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            showRadialMenu = true
                            dragPosition   = cardCenter
                            selectedIndex  = -1
                        },
                        onDragEnd = {
                            if (selectedIndex in contacts.indices) {
                                // Runs before the state is reset; releasing inside the dead zone
                                // or with no contacts leaves selectedIndex at -1, so no call is
                                // made.
                                directCall(contacts[selectedIndex].phoneNumber)
                            }
                            showRadialMenu = false
                            selectedIndex  = -1
                        },
                        onDragCancel = {
                            showRadialMenu = false
                            selectedIndex  = -1
                        },
                        onDrag = { change, _ ->
                            // Pointer position in window coordinates
                            dragPosition = change.position + cardCenter -
                                Offset(size.width / 2f, size.height / 2f)
                            val dx       = dragPosition.x - ringCenter.x
                            val dy       = dragPosition.y - ringCenter.y
                            val distance = sqrt(dx * dx + dy * dy)
                            var newIndex = -1
                            if (distance > 0.3f * radiusPx && contacts.isNotEmpty()) {
                                // Angle measured clockwise from the top
                                var angle = Math.toDegrees(atan2(dx.toDouble(), -dy.toDouble()))
                                // change.position is relative to the card, so adding cardCenter
                                // and subtracting half the card size gives window coordinates.
                                // atan2(dx, -dy) yields 0 for a point straight above the ring
                                // centre, 90 to the right and -90 to the left, which this line
                                // turns into 270, so the angle runs 0 to 360 clockwise.
                                if (angle < 0) angle += 360
                                // Adding half a slot centres each slot on its bubble. With 4
                                // contacts (angleStep 90): angle 100 gives (45+100)/90 = 1.61,
                                // slot 1 on the right; angle 350 gives 395/90 = 4.38, truncated to
                                // 4, and % count wraps it to slot 0 at the top.
                                val idx = ((angleStep / 2 + angle) / angleStep).toInt() % count
                                // The slot is accepted only as a real index into contacts;
                                // otherwise newIndex stays -1.
                                if (idx in contacts.indices) newIndex = idx
                                if (newIndex != selectedIndex) {
                                    // A haptic tick fires once per change of highlighted slot, at
                                    // the user's chosen strength rather than the LongPress
                                    // feedback used at drag start.
                                    performHaptic(context, prefs.hapticStrength)
                                }
                                selectedIndex = newIndex
                            } else {
                                // Within 30 percent of the radius around the hub nothing is
                                // selected; moving from a slot into this zone gives one tick.
                                if (selectedIndex != -1) {
                                    performHaptic(context, prefs.hapticStrength)
                                }
                                selectedIndex = -1
                            }
                        }
                    )
                }
            }
            .clickable {
                // Taps reach here only when the long-press detector has not taken the gesture.
                if (isEditMode) {
                    onEditClick()
                } else {
                    // Open dialer by default
                    try {
                        // ACTION_DIAL without data opens the dialer empty and needs no permission;
                        // failures to start it are ignored.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (_: Exception) {}
                }
            },
        contentAlignment = Alignment.TopStart
    ) {

        // ── Phone icon + missed call count (top-right) ───────────────────────
        Box(
            modifier         = Modifier
                .align(Alignment.TopEnd)
                .size(56.dp)
                .padding(4.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            // The 56 dp box with 4 dp padding leaves a 48 dp area for the icon; the badge is drawn
            // later in the same box, so it overlaps the icon's top-right corner.
            Icon(
                imageVector        = WelbebexIcons.phone,
                contentDescription = "Dial",
                modifier           = Modifier.size(48.dp),
                tint               = if (isGlass) WelbebexColors.white.copy(alpha = 0.7f)
                                     else WelbebexColors.black.copy(alpha = 0.4f)
            )
            // Missed call badge
            if (missedCallCount > 0) {
                Box(
                    modifier         = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(WelbebexColors.red),
                    contentAlignment = Alignment.Center
                ) {
                    // Counts above 9 collapse to "9+" to fit the 20 dp circle, so 12 shows as "9+"
                    // and 7 as "7".
                    Text(
                        text       = if (missedCallCount > 9) "9+" else "$missedCallCount",
                        color      = WelbebexColors.white,
                        fontWeight = FontWeight.Bold,
                        maxLines   = 1,
                        style      = WelbebexTypography.labelSmall.copy(fontSize = 9.sp)
                    )
                }
            }
        }

        // ── DIAL label — positioned lower-left ───────────────────────────────
        Column(
            modifier          = Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text       = "DIAL",
                color      = if (isGlass) WelbebexColors.white else WelbebexColors.black,
                fontWeight = FontWeight.Black,
                maxLines   = 1,
                style      = WelbebexTypography.titleLarge
            )
        }

        // ── Edit mode ────────────────────────────────────────────────────────
        if (isEditMode) {
            // Drawn last in the Box, so the dimming layer covers the icon and label while editing.
            Box(
                modifier         = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) { Text("✏", fontSize = 24.sp) }
        }
    }

    // ── Radial contact picker popup ──────────────────────────────────────────
    if (showRadialMenu) {
        // The picker lives in a Popup so it can cover the whole window instead of being clipped to
        // the card; it is removed as soon as showRadialMenu becomes false, and onDismissRequest
        // only hides it without calling.
        Popup(
            onDismissRequest = { showRadialMenu = false },
            properties       = PopupProperties(
                focusable       = false,
                dismissOnBackPress = true,
                dismissOnClickOutside = false
            )
        ) {
            // Because the popup fills the window, Alignment.Center here is the same point as
            // ringCenter, which onDrag measures from.
            Box(
                modifier         = Modifier
                    .fillMaxSize()
                    .alpha(scale)
                    .background(Color.Black.copy(alpha = 0.85f)),
                contentAlignment = Alignment.Center
            ) {
                // Centre hub
                Box(
                    modifier         = Modifier
                        .size(60.dp)
                        .scale(scale)
                        .clip(CircleShape)
                        .background(
                            Brush.radialGradient(
                                listOf(
                                    WelbebexColors.orange.copy(alpha = 0.8f),
                                    WelbebexColors.orange.copy(alpha = 0.3f)
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The hub glyph switches once a contact is highlighted, in step with the hint
                    // text at the bottom.
                    Text(
                        text     = if (selectedIndex >= 0) "\ud83d\udcde" else "\u2b24",
                        fontSize = 24.sp
                    )
                }

                // Contacts arranged on a circle, first one at the top
                contacts.forEachIndexed { index, contact ->
                    val angleDeg   = index * angleStep - 90
                    // Subtracting 90 puts index 0 straight above the hub, since with y growing
                    // downward sin(-90°) = -1 moves it up; larger indices go clockwise, the
                    // direction onDrag measures in. With 4 contacts index 1 sits at 0° (right) and
                    // index 2 at 90° (below).
                    val angleRad   = Math.toRadians(angleDeg.toDouble())
                    val offsetX    = (cos(angleRad) * radiusPx).toFloat()
                    val offsetY    = (radiusPx * sin(angleRad)).toFloat()
                    val isSelected = selectedIndex == index

                    // One animation per bubble, labelled with its index, grows the highlighted
                    // contact to 1.3x over 100 ms.
                    val contactScale by animateFloatAsState(
                        targetValue   = if (isSelected) 1.3f else 1f,
                        animationSpec = tween(durationMillis = 100),
                        label         = "cs$index"
                    )

                    with(density) {
                        // offset moves each bubble away from the centred position by the pixel
                        // offsets converted back to dp; the menu scale multiplies the highlight
                        // scale, so bubbles grow in with the popup.
                        Box(
                            modifier         = Modifier
                                .offset(offsetX.toDp(), offsetY.toDp())
                                .scale(scale * contactScale),
                            contentAlignment = Alignment.Center
                        ) {
                            // Null entries in the list are shown as a small "+" placeholder in
                            // their slot.
                            if (contact != null) {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(2.dp)
                                ) {
                                    Box(
                                        modifier         = Modifier
                                            .size(if (isSelected) 60.dp else 50.dp)
                                            .clip(CircleShape)
                                            .background(
                                                if (isSelected) WelbebexColors.blue else WelbebexColors.violet
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // remember keyed on photoUri decodes the photo once per
                                        // URI instead of on every recomposition; a null URI or a
                                        // failed load yields null and the initials are shown
                                        // instead.
                                        val bitmap = remember(contact.photoUri) {
                                            contact.photoUri?.let { uri -> loadBitmap(context, uri) }
                                        }
                                        if (bitmap != null) {
                                            Image(
                                                bitmap             = bitmap.asImageBitmap(),
                                                contentDescription = contact.name,
                                                modifier           = Modifier.fillMaxSize(),
                                                contentScale       = ContentScale.Crop
                                            )
                                        } else {
                                            Text(
                                                text       = contact.initials,
                                                color      = Color.White,
                                                fontSize   = 18.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                    // Names are upper-cased with Locale.ROOT so the result does
                                    // not depend on the device language, then cut to 10
                                    // characters.
                                    Text(
                                        text       = contact.name.uppercase(Locale.ROOT).take(10),
                                        color      = if (isSelected) WelbebexColors.blue else WelbebexColors.cream,
                                        fontSize   = 10.sp,
                                        fontWeight = FontWeight.Bold,
                                        maxLines   = 1
                                    )
                                }
                            } else {
                                Box(
                                    modifier         = Modifier
                                        .size(40.dp)
                                        .clip(CircleShape)
                                        .background(WelbebexColors.darkGray.copy(alpha = 0.4f)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text("+", color = WelbebexColors.gray, fontSize = 18.sp)
                                }
                            }
                        }
                    }
                }

                // With no contacts this message is all the ring shows; no bubble is drawn and
                // onDrag never selects anything.
                if (contacts.isEmpty()) {
                    Text(
                        text  = "NO CONTACTS",
                        color = WelbebexColors.red,
                        style = WelbebexTypography.labelMedium
                    )
                }

                // The hint reads the same selectedIndex that onDragEnd checks, so "RELEASE TO
                // CALL" appears exactly when releasing would place a call.
                Text(
                    text          = if (selectedIndex >= 0) "RELEASE TO CALL" else "DRAG TO SELECT",
                    modifier      = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 60.dp),
                    color         = WelbebexColors.orange,
                    fontSize      = 12.sp,
                    fontWeight    = FontWeight.Bold,
                    letterSpacing = 2.sp
                )
            }
        }
    }
}

/**
 * Opens the URI through the content resolver and decodes it; returns null if the resolver gives no
 * stream, decoding fails or any exception is thrown, and use closes the stream in every case.
 */
private fun loadBitmap(context: android.content.Context, uri: String): Bitmap? {
    return try {
        context.contentResolver.openInputStream(Uri.parse(uri))?.use { stream ->
            BitmapFactory.decodeStream(stream)
        }
    } catch (_: Exception) { null }
}
