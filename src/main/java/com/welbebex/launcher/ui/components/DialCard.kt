/*
 * Renders a launcher card that calls a fast-dial contact through a hold, drag and release gesture
 * over a full-screen radial menu. A long press opens a Popup that places the contacts evenly on a
 * circle around the window centre. Each drag position is converted to window coordinates and
 * turned into an angle that picks a contact, and lifting the finger calls the one picked. Calls go
 * through call(), which either opens a WhatsApp link or places a phone call, asking for CALL_PHONE
 * first and falling back to the dialer on refusal or failure. The gesture callbacks, the popup and
 * the back handler share showMenu and selectedIdx, and every exit path resets both.
 */
package com.welbebex.launcher.ui.components

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.ContextCompat
import com.welbebex.launcher.data.FastDialContact
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * WELBEBEX-style DialCard with a HOLD & RELEASE gesture.
 *
 * - Long-press to OPEN the radial dial menu around the card.
 * - Drag your finger to highlight a contact (haptic tick on change).
 * - RELEASE to call (or lift away from all options to CANCEL).
 * - A single tap opens the system phone dialer.
 */
@Composable
fun DialCard(
    modifier: Modifier = Modifier,
    isEditMode: Boolean = false,
    backgroundColor: Color = WelbebexColors.violet,
    cornerRadius: Int = 12,
    onEditClick: () -> Unit = {}
) {
    // LocalContext is captured once per composition and used later inside callbacks and helpers to
    // start activities.
    val context  = LocalContext.current
    // The preferences instance is remembered, so getInstance runs once while this card stays in
    // the composition rather than on every recomposition.
    val prefs    = remember { UserPreferences.getInstance(context) }
    val contacts = prefs.fastDialContacts
    val haptics  = LocalHapticFeedback.current
    val density  = LocalDensity.current
    // ── Runtime permission flow ──────────────────────────────────────────────────────────────────
    // Holds the contact while the permission dialog is shown so we can resume the call
    // once the user responds.
    var pendingCall by remember { mutableStateOf<FastDialContact?>(null) }
    // Result callback for the CALL_PHONE request. It reads the contact parked in pendingCall,
    // places the call if permission was granted, and otherwise opens the dialer prefilled with
    // that number.
    val callPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        val contact = pendingCall
        // pendingCall is null when no request is outstanding, so a result with nothing parked does
        // nothing.
        if (contact != null) {
            if (granted) placeCall(context, contact)
            else openDialer(context, contact.phoneNumber)
        }
        // Cleared after every result, granted or refused, so the next request starts empty.
        pendingCall = null
    }

    // Routes a chosen contact by callType. "WHATSAPP" opens a wa.me link built from
    // normalizedNumber(). Any other value takes the phone path, which needs CALL_PHONE.
    fun call(contact: FastDialContact) {
        if (contact.callType == "WHATSAPP") {
            val url = "https://wa.me/${contact.normalizedNumber()}"
            // Any exception from starting the view intent, such as no app handling the link, falls
            // back to the dialer with the raw phoneNumber.
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Exception) {
                // Fall back to the dialer if the link can't be opened
                openDialer(context, contact.phoneNumber)
            }
        } else {
            // Checked at call time because the permission can be revoked while the launcher is
            // running.
            val hasPerm = ContextCompat.checkSelfPermission(
                context, Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
            if (hasPerm) {
                placeCall(context, contact)
            } else {
                // The contact must be stored before launching, so the result callback can find it
                // when the system dialog returns.
                pendingCall = contact
                callPermLauncher.launch(Manifest.permission.CALL_PHONE)
            }
        }
    }

    // ── Gesture state ────────────────────────────────────────────────────────────────────────────
    var showMenu      by remember { mutableStateOf(false) }
    // -1 means nothing is selected. Any other value is an index into contacts and is the contact
    // onDragEnd calls.
    var selectedIdx   by remember { mutableStateOf(-1) }
    // Written by onGloballyPositioned and read by the drag callbacks to convert card-local touch
    // positions into window positions.
    var cardCenter    by remember { mutableStateOf(Offset.Zero) } // center in window px
    // The popup fills the window and centres its content, so the ring centre is the window centre,
    // not the card centre.
    var ringCenter    by remember { mutableStateOf(Offset.Zero) } // popup (window) center in px
    // Radius of the contact ring in px
    val radiusPx      = with(density) { 130.dp.toPx() }
    // Clamped to 1 so step never divides by zero. With an empty list step becomes 360, but
    // updateSelection still returns -1 because of its isNotEmpty check.
    val count         = contacts.size.coerceAtLeast(1)
    val step          = 360f / count

    // Maps a window-space touch to a contact index by its distance and angle from ringCenter, and
    // fires a haptic tick only when the index changes.
    fun updateSelection(touchPos: Offset) {
        // dx and dy are in window pixels, the same space as ringCenter, because the callers
        // convert card-local positions first.
        val dx   = touchPos.x - ringCenter.x
        val dy   = touchPos.y - ringCenter.y
        // With the 130 dp radius, the dead zone is a circle of 32.5 dp around the window centre;
        // any touch inside it yields -1.
        val dist = sqrt(dx * dx + dy * dy)
        // 25% dead-zone — requires a deliberate swipe before committing
        val newIdx = if (dist > radiusPx * 0.25f && contacts.isNotEmpty()) {
            // atan2(dx, -dy): straight up = 0°, clockwise positive
            val angle   = (Math.toDegrees(atan2(dx.toDouble(), -dy.toDouble())) + 360.0) % 360.0
            // Adding half a step centres each slice on its contact. Example with 4 contacts and
            // step 90: angle 350 gives (45+350)/90 = 4.39, truncated to 4, and 4 mod 4 = 0, the
            // top contact. Angle 44 gives 0.99, so 0; angle 46 gives 1.01, so 1, the right-hand
            // contact.
            val rawIdx  = ((step / 2 + angle) / step).toInt() % count
            // Keeps the result either a valid index into contacts or -1.
            if (rawIdx in contacts.indices) rawIdx else -1
        } else -1
        // Leaving the dead zone, entering it and crossing into another slice all count as changes,
        // and each gives exactly one tick.
        if (newIdx != selectedIdx) {
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            selectedIdx = newIdx
        }
    }

    // Overlay
    val menuAlpha by animateFloatAsState(
        targetValue   = if (showMenu) 1f else 0f,
        animationSpec = tween(200),
        label         = "alpha"
    )
    // The spring grows the overlay from 80% to full size; a damping ratio below 1 lets it
    // overshoot slightly on opening.
    val menuScale by animateFloatAsState(
        targetValue   = if (showMenu) 1f else 0.8f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 400f),
        label         = "scale"
    )
    // In the glass theme the card is translucent, so text and icon switch to white. Otherwise they
    // are black, with the icon dimmed.
    val themeColors = WelbebexTheme.colors
    val isGlass     = themeColors.isGlass
    val cardShape   = RoundedCornerShape(cornerRadius.dp)
    val textColor   = if (isGlass) WelbebexColors.white else WelbebexColors.black
    val iconTint    = if (isGlass) WelbebexColors.white.copy(0.7f) else WelbebexColors.black.copy(0.4f)

    // ── Back-press dismiss ───────────────────────────────────────────────────────────────────────
    if (showMenu) {
        // Pressing back while the menu is open closes it and drops the selection without calling
        // anyone.
        BackHandler {
            showMenu    = false
            selectedIdx = -1
        }
    }

    // Gestures are applied to the card itself via Modifier.pointerInput
    Box(
        modifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { c ->
                val pos = c.positionInWindow()
                // The drag callbacks report positions relative to the card. Adding this
                // window-space centre and subtracting half the card size turns them into window
                // positions. updateSelection measures angle and distance from the window centre,
                // where the full-screen popup draws the ring.
                cardCenter = Offset(pos.x + c.size.width / 2f, pos.y + c.size.height / 2f)
                // Half the root size gives the window centre, which the full-screen popup's
                // centred content is taken to share.
                val window = c.findRootCoordinates().size
                ringCenter = Offset(window.width / 2f, window.height / 2f)
            }
            .clip(cardShape)
            .then(
                if (isGlass) Modifier
                    .background(Brush.linearGradient(
                        listOf(backgroundColor.copy(0.28f), backgroundColor.copy(0.10f))
                    ))
                    .border(1.dp,
                        Brush.linearGradient(listOf(backgroundColor.copy(0.70f), backgroundColor.copy(0.15f))),
                        cardShape)
                else Modifier.background(backgroundColor)
            )
            // Tap → edit action in edit mode, otherwise phone dialer
            .pointerInput(isEditMode) {
                // Keyed on isEditMode so the handler restarts when the mode flips. Outside edit
                // mode a tap opens the dialer with no number.
                detectTapGestures(onTap = {
                    if (isEditMode) onEditClick() else openDialer(context, null)
                })
            }
            // Long-press + drag → open radial menu and select contact directly
            .pointerInput(isEditMode, contacts) {
                // In edit mode the block installs no detector, so a long press or drag does
                // nothing and only taps respond.
                if (!isEditMode) {
                    // Also keyed on contacts, so the detector restarts when the list changes and
                    // the indexes used in onDragEnd match the list the menu shows.
                    detectDragGesturesAfterLongPress(
                        onDragStart = { offset ->
                            // Open the menu with no selection, then evaluate the initial touch point
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            selectedIdx = -1
                            showMenu    = true
                            val absoluteTouch = Offset(
                                cardCenter.x + offset.x - size.width / 2f,
                                cardCenter.y + offset.y - size.height / 2f
                            )
                            updateSelection(absoluteTouch)
                        },
                        onDragEnd = {
                            if (selectedIdx in contacts.indices) {
                                // A call is placed only when a valid selection exists at lift-off.
                                // Releasing inside the dead zone just closes the menu.
                                call(contacts[selectedIdx])
                            }
                            showMenu    = false
                            selectedIdx = -1
                        },
                        onDragCancel = {
                            showMenu    = false
                            selectedIdx = -1
                        },
                        onDrag = { change, _ ->
                            val touchPos = Offset(
                                cardCenter.x + change.position.x - size.width / 2f,
                                cardCenter.y + change.position.y - size.height / 2f
                            )
                            updateSelection(touchPos)
                            change.consume()
                        }
                    )
                }
            }
    ) {
        // ── Card face content ─────────────────────────────────────────────────────────────────────
        Icon(WelbebexIcons.phone, null,
            modifier = Modifier.align(Alignment.TopEnd).size(48.dp).padding(4.dp),
            tint = iconTint)

        // Contact badge
        if (contacts.isNotEmpty()) {
            // Small badge showing how many contacts are configured; it is hidden when there are
            // none.
            Box(modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                .size(20.dp).clip(CircleShape).background(backgroundColor.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center) {
                Text(contacts.size.toString(), color = textColor, fontSize = 9.sp,
                    fontWeight = FontWeight.Bold)
            }
        }

        Text("DIAL", modifier = Modifier.align(Alignment.BottomStart).padding(8.dp),
            color = textColor, fontWeight = FontWeight.Black,
            style = WelbebexTypography.titleLarge)

        // Edit-mode overlay
        if (isEditMode) {
            // Dims the whole card in edit mode and draws a pencil glyph over it.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(0.5f)),
                contentAlignment = Alignment.Center) {
                Text("✏", fontSize = 24.sp)
            }
        }
    } // end card Box

    // ── Popup overlay ────────────────────────────────────────────────────────────────────────────
    if (showMenu) {
        // Shown only while showMenu is true. It is not focusable and ignores outside clicks, so it
        // closes through the gesture end, the back press or onDismissRequest, and each of these
        // also clears selectedIdx.
        Popup(
            onDismissRequest = { showMenu = false; selectedIdx = -1 },
            properties = PopupProperties(
                focusable = false, dismissOnBackPress = true, dismissOnClickOutside = false
            )
        ) {
            // Alpha and scale follow menuAlpha and menuScale. Centre alignment puts the ring at
            // the popup's centre, which is what updateSelection measures from.
            Box(
                modifier = Modifier.fillMaxSize().alpha(menuAlpha)
                    .background(Color.Black.copy(alpha = 0.75f)).scale(menuScale),
                contentAlignment = Alignment.Center
            ) {
                // Decorative rings
                Box(modifier = Modifier.size(with(density) { (radiusPx * 2.2f).toDp() })
                    .border(1.dp, themeColors.primary.copy(0.15f), CircleShape))
                // With the 130 dp radius, the two decorative rings are about 286 dp and 195 dp
                // across and are drawn behind the contacts.
                Box(modifier = Modifier.size(with(density) { (radiusPx * 1.5f).toDp() })
                    .border(1.dp, themeColors.secondary.copy(0.10f), CircleShape))

                // Core indicator — shows "CALL" when a contact is lit, or "HOLD" when no selection
                Column(
                    modifier = Modifier.size(80.dp).clip(CircleShape)
                        .background(if (selectedIdx >= 0) themeColors.primary else themeColors.tertiary.copy(0.2f))
                        .border(2.dp, themeColors.primary.copy(0.5f), CircleShape),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The centre shows CALL with the phone icon while a contact is selected, and
                    // HOLD with the navigation icon otherwise.
                    Text(
                        text       = if (selectedIdx >= 0) "CALL" else "HOLD",
                        color      = if (selectedIdx >= 0) themeColors.onPrimary else themeColors.primary,
                        fontSize   = 12.sp,
                        fontWeight = FontWeight.Black
                    )
                    Icon(
                        imageVector        = if (selectedIdx >= 0) WelbebexIcons.phone else WelbebexIcons.navigation,
                        contentDescription = null,
                        modifier           = Modifier.size(24.dp),
                        tint               = if (selectedIdx >= 0) themeColors.onPrimary else themeColors.primary
                    )
                }

                // Contact items
                contacts.forEachIndexed { i, contact ->
                    key(i) {
                        // Subtracting 90 puts index 0 at the top, matching updateSelection's
                        // up-equals-zero angle. Screen y grows downward, so rising angles run
                        // clockwise. With 4 contacts, i=0 sits straight up and i=1 at the right.
                        val angleDeg = i * step - 90.0
                        val rad      = Math.toRadians(angleDeg)
                        val offset_x = (cos(rad) * radiusPx).toFloat()
                        val offset_y = (sin(rad) * radiusPx).toFloat()
                        val isSel    = selectedIdx == i
                        // Unselected items alternate between the secondary and tertiary colours by
                        // index.
                        val itemColor = if (isSel) themeColors.primary else
                            if (i % 2 == 0) themeColors.secondary else themeColors.tertiary

                        // Keyed on photoUri, so the photo reloads only when that value changes. It
                        // starts as null, and initials are shown until loadContactPhoto yields a
                        // bitmap.
                        val bmp by produceState<Bitmap?>(
                            initialValue = null,
                            contact.photoUri
                        ) { value = loadContactPhoto(contact, context) }

                        // The column is centred in the popup box, so the offset moves it out along
                        // the ring by radiusPx in the item's direction.
                        Column(
                            modifier = Modifier
                                .offset(
                                    x = with(density) { offset_x.toDp() },
                                    y = with(density) { offset_y.toDp() }
                                ),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // A selected item grows from 58 dp to 72 dp and fills with its solid
                            // colour.
                            Box(
                                modifier = Modifier
                                    .size(if (isSel) 72.dp else 58.dp).clip(CircleShape)
                                    .background(itemColor.copy(alpha = if (isSel) 1f else 0.3f))
                                    .border(2.dp, itemColor, CircleShape).padding(2.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Box(modifier = Modifier.fillMaxSize().clip(CircleShape).background(Color.Black),
                                    contentAlignment = Alignment.TopStart) {
                                    // bmp is a delegated property, which Kotlin cannot smart-cast,
                                    // so the null check is followed by an explicit !!.
                                    if (bmp != null) Image(
                                        bitmap = bmp!!.asImageBitmap(), contentDescription = null,
                                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                                    else Text(contact.initials, color = itemColor,
                                        fontWeight = FontWeight.Black, style = WelbebexTypography.titleMedium)
                                }
                            }
                            // A fixed 70 dp width with single-line, non-wrapping text keeps long
                            // names from widening the ring.
                            Box(
                                modifier = Modifier.width(70.dp).clip(RoundedCornerShape(4.dp))
                                    .background(if (isSel) themeColors.primary else Color.Transparent)
                                    .padding(horizontal = 4.dp, vertical = 2.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(contact.name.uppercase(), color = if (isSel) themeColors.onPrimary else WelbebexColors.cream,
                                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                                    softWrap = false, maxLines = 1, style = WelbebexTypography.labelSmall)
                            }
                        }
                    }
                }

                // With no contacts the menu still opens, but nothing can be selected, so releasing
                // only closes it.
                if (contacts.isEmpty()) {
                    Text("NO CONTACTS", color = themeColors.error, style = WelbebexTypography.titleMedium)
                }

                // Bottom hint
                Box(modifier = Modifier.fillMaxSize().padding(bottom = 60.dp),
                    contentAlignment = Alignment.BottomCenter) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top) {
                        // The hint follows the selection state, in step with the centre indicator.
                        Text(
                            if (selectedIdx >= 0) "RELEASE TO INITIATE" else "DRAG TO TARGET",
                            color = themeColors.primary, fontWeight = FontWeight.Black,
                            letterSpacing = 2.sp, style = WelbebexTypography.labelMedium)
                        Spacer(modifier = Modifier.height(4.dp))
                        // A thin underline that fades to transparent at both ends.
                        Box(modifier = Modifier.width(120.dp).height(2.dp).background(
                            Brush.horizontalGradient(listOf(Color.Transparent, themeColors.primary, Color.Transparent))))
                    }
                }
            }
        }
    }
}

// ── Private helpers ──────────────────────────────────────────────────────────────────────────────

private fun placeCall(context: Context, contact: FastDialContact) {
    // Places a direct call with ACTION_CALL. Any exception, such as a missing permission or no
    // handling app, falls back to the dialer with the number filled in.
    try {
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an Activity.
        context.startActivity(
            Intent(Intent.ACTION_CALL, Uri.parse("tel:${contact.phoneNumber}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (e: Exception) {
        openDialer(context, contact.phoneNumber)
    }
}

/**
 * Opens the dialer. A null number gives a bare "tel:" URI, which opens it empty. A failure to
 * start is swallowed, so the tap then has no visible effect.
 */
private fun openDialer(context: Context, number: String?) {
    val uri = if (number != null) Uri.parse("tel:$number") else Uri.parse("tel:")
    try {
        context.startActivity(Intent(Intent.ACTION_DIAL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) { /* ignored */ }
}
