/*
 * Renders one home-screen card from a CardConfig: picks an accent colour, chooses a component by
 * card type, and wraps it in a box that reports its window position, lifts and shifts while
 * dragged, and fades by the global and per-card opacity. An effect loads an icon-pack drawable as
 * a bitmap on the IO dispatcher and hands it to the standard card. Taps, double taps and swipes
 * launch apps through launchApp or resolveAction, and media gestures go to MediaState's active
 * controller, with AudioManager key events as the fallback. In edit mode, an overlay takes over
 * drags and offers delete and swipe-edit buttons, and all callbacks flow back to the caller.
 */
package com.welbebex.launcher.ui.screens

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.provider.MediaStore
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.zIndex
import androidx.core.graphics.drawable.toBitmap
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.CardType
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.IconPackManager
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.services.NotificationState
import com.welbebex.launcher.services.TrackInfo
import com.welbebex.launcher.ui.components.CommsCard
import com.welbebex.launcher.ui.components.DialCard
import com.welbebex.launcher.ui.components.GalleryCarouselCard
import com.welbebex.launcher.ui.components.WelbebexCard
import com.welbebex.launcher.ui.components.NotificationCard
import com.welbebex.launcher.ui.components.SwipeAction
import com.welbebex.launcher.ui.components.SwipeDirection
import com.welbebex.launcher.ui.components.WidgetCard
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.ResourceMapper
import com.welbebex.launcher.ui.widgets.SystemStatusWidget
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun RenderDynamicCard(
    context: Context, config: CardConfig, index: Int, isEditMode: Boolean = false,
    isDragging: Boolean = false, dragOffsetX: Float = 0f, dragOffsetY: Float = 0f,
    isDropTarget: Boolean = false,
    trackInfo: TrackInfo? = null, isPlaying: Boolean = false, onAppsClick: () -> Unit = {},
    onMoveUp: () -> Unit = {}, onMoveDown: () -> Unit = {}, onDelete: () -> Unit = {},
    onEditSwipes: () -> Unit = {}, onDragStart: () -> Unit = {},
    onDrag: (Float, Float) -> Unit = { _, _ -> }, onDragEnd: () -> Unit = {},
    onBoundsChanged: (Offset) -> Unit = {},
    onLongPress: () -> Unit = {},
    onConfigChanged: (CardConfig) -> Unit = {}
) {
    // Kept across recompositions, so getInstance runs once for this card; its fields such as grid
    // cell size, corner radius, opacity and colour-morph mode are read again on every
    // recomposition.
    val prefs = remember { UserPreferences.getInstance(context) }
    val themeColors = WelbebexTheme.colors
    // The card's own colour name decides; only without one do accent colours cycle by position:
    // index 0, 3 and 6 get primary, 1 and 4 get secondary, 2 and 5 get tertiary.
    val color = if (config.colorName.isNotBlank()) ResourceMapper.getColor(config.colorName) else
            when (index % 3) {
                0 -> themeColors.primary
                1 -> themeColors.secondary
                else -> themeColors.tertiary
            }

    // Live notification counts (updated via NotificationState StateFlow)
    val notificationCounts by NotificationState.counts.collectAsState()

    // Track current icon pack so we re-load icons when pack changes
    val currentPack = IconPackManager.currentPack.value

    // Load icon pack bitmap reactively — re-runs when currentPack or icon params change
    val packIconBitmap = remember(config.iconPackPackage, config.iconPackDrawableName, config.useAppIcon, currentPack) { 
        // Keyed on the same values as the effect below, so a change of icon pack or icon settings
        // creates a fresh holder starting at null until the effect fills it again.
        mutableStateOf<ImageBitmap?>(null) 
    }
    // When any key changes, Compose cancels the running load and starts a new one, so a slow load
    // for an old pack cannot finish after a newer one has started.
    LaunchedEffect(config.iconPackPackage, config.iconPackDrawableName, config.useAppIcon, currentPack) {
        // With useAppIcon off, the custom bitmap is cleared and WelbebexCard gets null for
        // customIconBitmap.
        if (!config.useAppIcon) {
            packIconBitmap.value = null
            return@LaunchedEffect
        }
        // Package-manager resource lookup and drawable rasterising run on the IO dispatcher, off
        // the main thread.
        withContext(Dispatchers.IO) {
            val pkg = config.iconPackPackage
            val name = config.iconPackDrawableName
            if (!pkg.isNullOrBlank() && !name.isNullOrBlank()) {
                try {
                    val pm = context.packageManager
                    // Throws NameNotFoundException when the pack package is not installed; the
                    // catch below turns that and any other failure into a null bitmap.
                    val res = pm.getResourcesForApplication(pkg)
                    // getIdentifier returns 0 when the pack has no drawable of that name, which is
                    // why only a positive id is used.
                    val resId = res.getIdentifier(name, "drawable", pkg)
                    if (resId > 0) {
                        // Rasterised to a fixed 128 by 128 pixel bitmap, whatever the drawable's
                        // own size.
                        packIconBitmap.value = res.getDrawable(resId, null).toBitmap(128, 128).asImageBitmap()
                    } else {
                        packIconBitmap.value = null
                    }
                } catch (e: Exception) {
                    packIconBitmap.value = null
                }
            } else {
                packIconBitmap.value = null
            }
        }
    }

    // Determine flags for dynamic rendering
    val isMediaCard = config.type == CardType.MUSIC_CONTROL
    val isGalleryCard = config.type == CardType.GALLERY_CAROUSEL

    // Load a random photo from the gallery if it's a gallery card
    val galleryPhoto = remember { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(isGalleryCard) {
        if (isGalleryCard) {
            withContext(Dispatchers.IO) {
                val uris = mutableListOf<android.net.Uri>()
                try {
                    context.contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(MediaStore.Images.Media._ID),
                        null,
                        null,
                        "${MediaStore.Images.Media.DATE_TAKEN} DESC"
                    )?.use { cursor ->
                        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                        while (cursor.moveToNext()) {
                            val id = cursor.getLong(idColumn)
                            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))
                        }
                    }
                    if (uris.isNotEmpty()) {
                        val randomUri = uris[Random.nextInt(uris.size)]
                        context.contentResolver.openInputStream(randomUri)?.use { inputStream ->
                            val bitmap = BitmapFactory.decodeStream(inputStream)
                            if (bitmap != null) {
                                galleryPhoto.value = bitmap.asImageBitmap()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Ignore load errors gracefully
                }
            }
        }
    }

    // The mapped icon is always passed to WelbebexCard alongside any pack bitmap.
    val icon = ResourceMapper.getIcon(config.iconName)
    // Cell size comes from preferences in dp, so every card in the grid shares the same unit.
    val cellHeight = prefs.gridCellSizeDp.dp
    // Height is span times cell minus a fixed 8dp, taken once per card. For example, gridSpanY 2
    // with an 80dp cell gives 2 × 80 − 8 = 152dp.
    val cardHeight = config.gridSpanY * cellHeight - 8.dp

    /**
     * Dispatch an AudioManager media key event as a last-resort fallback when
     * MediaController is unavailable.
     */
    fun dispatchKey(keyCode: Int) {
        // A full press is sent as a down event followed by an up event with the same key code; any
        // failure is swallowed, so the fallback then does nothing.
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        } catch (_: Exception) {}
    }

    // Resolve custom media action (heart = "like")
    val mediaLikeAction =
            SwipeAction("LIKE", WelbebexIcons.heart, onTrigger = {
                try { MediaState.activeController?.transportControls?.sendCustomAction("like", null) } catch (_: Exception) {}
            })

    // LIKE above only sends a custom action and has no fallback, so it does nothing without a
    // controller. NEXT, PREV and STOP use the controller's transport controls when one exists, and
    // otherwise fall back to dispatchKey.
    val mediaNextAction =
            SwipeAction("NEXT", WelbebexIcons.skipNext, onTrigger = {
                val ctrl = MediaState.activeController
                if (ctrl != null) ctrl.transportControls.skipToNext()
                else dispatchKey(KeyEvent.KEYCODE_MEDIA_NEXT)
            })
    val mediaPrevAction =
            SwipeAction("PREV", WelbebexIcons.skipPrevious, onTrigger = {
                val ctrl = MediaState.activeController
                if (ctrl != null) ctrl.transportControls.skipToPrevious()
                else dispatchKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            })
    val mediaStopAction =
            SwipeAction("STOP", WelbebexIcons.stop, onTrigger = {
                val ctrl = MediaState.activeController
                if (ctrl != null) ctrl.transportControls.stop()
                else dispatchKey(KeyEvent.KEYCODE_MEDIA_STOP)
            })

    /**
     * Resolve a package name to a SwipeAction that launches the app.
     */
    fun resolveAction(actionString: String?): SwipeAction? {
        // Any general apps assigned to swipes launch normally
        if (actionString.isNullOrBlank()) return null
        // The label is empty and the package name is carried on the action. A null launch intent
        // (no launcher activity or not installed) means nothing happens, and any exception from
        // startActivity is swallowed.
        return SwipeAction("", packageName = actionString, onTrigger = {
             try {
                 val intent = context.packageManager.getLaunchIntentForPackage(actionString)
                 if (intent != null) {
                     context.startActivity(intent)
                 }
             } catch (_: Exception) {}
        })
    }

    // Card content based on type
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .height(cardHeight)
                .onGloballyPositioned { onBoundsChanged(it.positionInWindow()) }
                .then(
                    if (isDropTarget && !isDragging) Modifier
                        .border(2.dp, color.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                    else Modifier
                )
                .graphicsLayer {
                    // Offsets apply only while dragging, so drag offsets the caller still holds
                    // after a drop do not shift the card.
                    translationX = if (isDragging) dragOffsetX else 0f
                    translationY = if (isDragging) dragOffsetY else 0f
                    // While dragging, the card is lifted with a 24px shadow and a 6% scale-up; the
                    // zIndex below also raises it above its neighbours.
                    shadowElevation = if (isDragging) 24f else 0f
                    val scale = if (isDragging) 1.06f else 1f
                    scaleX = scale
                    scaleY = scale
                    // An opacity of exactly 0 is treated as unset and becomes 1.0. For example, a
                    // global opacity of 0.8 with a card opacity of 0.5 gives 0.4, and 0 gives 0.8.
                    // A dragged card always uses 0.92, ignoring both.
                    val baseAlpha = if (config.opacity == 0f) 1.0f else config.opacity
                    alpha = if (isDragging) 0.92f else prefs.globalCardOpacity * baseAlpha
                }
                .zIndex(if (isDragging) 10f else 1f),
        contentAlignment = Alignment.TopStart
    ) {
        // MUSIC_CONTROL, APP_DRAWER and every other type not listed fall through to the else
        // branch and render as WelbebexCard.
        when (config.type) {
            // NOTIFICATION cards get only the long press from this function; no tap or swipe
            // handlers are passed.
            CardType.NOTIFICATION -> NotificationCard(config, Modifier.fillMaxSize(), color, prefs.cardCornerRadius, onLongPress = onLongPress)
            // The dial's edit click is routed to the same long-press callback the other cards use.
            CardType.DIAL -> DialCard(Modifier.fillMaxSize(), isEditMode, color, prefs.cardCornerRadius, onEditClick = onLongPress)
            CardType.COMMS -> {
                // Entries 1 to 4 of commsApps map to UP, DOWN, LEFT and RIGHT; entry 0 gets no
                // swipe colour. A missing entry or a null dominant colour leaves that direction
                // out of the map. The map is recomputed only when the app list or icon pack
                // changes.
                val commsSwipeColors = remember(config.commsApps, IconPackManager.currentPack.value) {
                    buildMap {
                        config.commsApps.getOrNull(1)?.let { pkg -> IconPackManager.getDominantColor(context, pkg)?.let { put(SwipeDirection.UP, Color(it)) } }
                        config.commsApps.getOrNull(2)?.let { pkg -> IconPackManager.getDominantColor(context, pkg)?.let { put(SwipeDirection.DOWN, Color(it)) } }
                        config.commsApps.getOrNull(3)?.let { pkg -> IconPackManager.getDominantColor(context, pkg)?.let { put(SwipeDirection.LEFT, Color(it)) } }
                        config.commsApps.getOrNull(4)?.let { pkg -> IconPackManager.getDominantColor(context, pkg)?.let { put(SwipeDirection.RIGHT, Color(it)) } }
                    }
                }
                // Receives the live notification counts, and can send an edited config upward
                // through onConfigChanged.
                CommsCard(config, color, prefs.cardCornerRadius, isEditMode, notificationCounts, swipeColors = commsSwipeColors, colorMorphMode = prefs.colorMorphMode, onLongPress = onLongPress, onConfigChanged = onConfigChanged)
            }
            CardType.WIDGET -> {
                // An appWidgetId of -1 means no widget is bound; the box is then left empty apart
                // from the edit overlay.
                if (config.appWidgetId != -1) {
                    WidgetCard(
                        widgetId = config.appWidgetId,
                        cornerRadius = prefs.cardCornerRadius,
                        modifier = Modifier.fillMaxSize(),
                        onLongPress = onLongPress
                    )
                }
            }
            CardType.SYSTEM -> {
                // This component takes the corner radius as Dp, so the preference value is
                // converted here, while the other cards take the raw value.
                SystemStatusWidget(
                    context = context,
                    modifier = Modifier
                        .fillMaxSize()
,
                    accentColor = color,
                    cornerRadius = prefs.cardCornerRadius.dp,
                    showRam = config.showRam,
                    showStorage = config.showStorage,
                    onLongPress = onLongPress
                )
            }
            // Gallery content comes from GalleryCarouselCard using the configured bucket id and
            // name.
            CardType.GALLERY_CAROUSEL -> {
                GalleryCarouselCard(
                    modifier = Modifier.fillMaxSize(),
                    accentColor = color,
                    bucketId = config.galleryBucketId,
                    bucketName = config.galleryBucketName,
                    cornerRadius = prefs.cardCornerRadius,
                    onTap = {
                        if (!isEditMode) {
                            // Opens the first of the two listed gallery packages that has a launch
                            // intent, in the order given; taps do nothing in edit mode.
                            launchApp(context, "com.sec.android.gallery3d", "com.google.android.apps.photos")
                        }
                    },
                    onLongPress = onLongPress
                )
            }
            else -> {
                // Standard actionable cards

                val swipeColors = remember(config.swipeActions, currentPack) {
                    // Same colour lookup as for comms cards, but read from swipeActions by the
                    // direction names UP, DOWN, LEFT and RIGHT. Keying on currentPack recomputes
                    // the dominant colours after an icon-pack switch.
                    buildMap {
                        config.swipeActions["UP"]?.let { pkg -> IconPackManager.getDominantColor(context, pkg)?.let { put(SwipeDirection.UP, Color(it)) } }
                        config.swipeActions["DOWN"]?.let { pkg -> IconPackManager.getDominantColor(context, pkg)?.let { put(SwipeDirection.DOWN, Color(it)) } }
                        config.swipeActions["LEFT"]?.let { pkg -> IconPackManager.getDominantColor(context, pkg)?.let { put(SwipeDirection.LEFT, Color(it)) } }
                        config.swipeActions["RIGHT"]?.let { pkg -> IconPackManager.getDominantColor(context, pkg)?.let { put(SwipeDirection.RIGHT, Color(it)) } }
                    }
                }
                // In edit mode, all four swipe actions are null and the accent is drawn at half
                // alpha. Media cards get the fixed LIKE, STOP, PREV and NEXT actions whatever
                // swipeActions holds, yet their swipe colours still come from swipeActions.
                WelbebexCard(
                    title = config.title,
                    subtitle = config.subtitle,
                    icon = icon,
                    color = if (isEditMode) color.copy(alpha = 0.5f) else color,
                    onClick = {
                        if (!isEditMode) {
                            // Tap routing: media cards open the active player, the app drawer
                            // calls back to the caller, and any other type launches intentPackage.
                            // A blank package does nothing.
                            if (config.type == CardType.MUSIC_CONTROL) {
                                // Launch the ACTIVE media player, not the cached config package
                                val activePkg = MediaState.activeController?.packageName
                                // If no session controller is active, the player stored in the
                                // config is launched instead.
                                if (activePkg != null) {
                                    launchApp(context, activePkg)
                                } else {
                                    val pkg = config.intentPackage
                                    if (!pkg.isNullOrBlank()) launchApp(context, pkg)
                                }
                            } else if (config.type == CardType.APP_DRAWER) {
                                // APP_DRAWER ignores intentPackage entirely.
                                onAppsClick()
                            } else {
                                val pkg = config.intentPackage
                                if (!pkg.isNullOrBlank()) launchApp(context, pkg)
                            }
                        }
                    },
                    cornerRadius = prefs.cardCornerRadius,
                    height = cardHeight,
                    upAction = if (isEditMode) null else if (isMediaCard) mediaLikeAction else resolveAction(config.swipeActions["UP"]),
                    downAction = if (isEditMode) null else if (isMediaCard) mediaStopAction else resolveAction(config.swipeActions["DOWN"]),
                    leftAction = if (isEditMode) null else if (isMediaCard) mediaPrevAction else resolveAction(config.swipeActions["LEFT"]),
                    rightAction = if (isEditMode) null else if (isMediaCard) mediaNextAction else resolveAction(config.swipeActions["RIGHT"]),
                    index = index,
                    onLongPress = onLongPress,
                    onDoubleClick = {
                        if (!isEditMode) {
                            // Any card with a double-tap package launches it.
                            val pkg = config.doubleTapPackage
                            // Double tap is enabled only when doubleTapPackage is non-blank, and
                            // it still does nothing in edit mode.
                            if (!pkg.isNullOrBlank()) launchApp(context, pkg)
                        }
                    },
                    enableDoubleTap = config.doubleTapPackage?.isNotBlank() == true,
                    customIconBitmap = packIconBitmap.value,
                    albumArt = if (isMediaCard) trackInfo?.albumArt else null,
                    mediaTitle = if (isMediaCard) trackInfo?.title else null,
                    mediaArtist = if (isMediaCard) trackInfo?.artist else null,
                    isMediaPlaying = if (isMediaCard) isPlaying else false,
                    onPlayPause = {
                        val ctrl = MediaState.activeController
                        if (ctrl != null) {
                            // Chooses pause or play from the isPlaying value passed in by the
                            // caller, not from the controller's own playback state.
                            val t = ctrl.transportControls
                            if (isPlaying) t.pause() else t.play()
                        } else {
                            // No active session — dispatch key event via AudioManager
                            try {
                                // Without a controller, the single PLAY_PAUSE toggle key is sent
                                // instead of choosing play or pause.
                                val am = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                                am.dispatchMediaKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
                                am.dispatchMediaKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
                            } catch (_: Exception) {}
                        }
                    },
                    onNext = {
                        val ctrl = MediaState.activeController
                        if (ctrl != null) {
                            // Same behaviour as mediaNextAction, but with its own inline key-event
                            // fallback.
                            ctrl.transportControls.skipToNext()
                        } else {
                            try {
                                val am = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                                am.dispatchMediaKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MEDIA_NEXT))
                                am.dispatchMediaKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MEDIA_NEXT))
                            } catch (_: Exception) {}
                        }
                    },
                    onPrevious = {
                        val ctrl = MediaState.activeController
                        if (ctrl != null) {
                            // Same behaviour as mediaPrevAction, with the PREVIOUS key as its
                            // fallback.
                            ctrl.transportControls.skipToPrevious()
                        } else {
                            try {
                                val am = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                                am.dispatchMediaKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS))
                                am.dispatchMediaKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS))
                            } catch (_: Exception) {}
                        }
                    },
                    swipeColors = swipeColors,
                    colorMorphMode = prefs.colorMorphMode,
                    backgroundImageUri = config.backgroundImageUri
                )
            }
        }
        // Edit mode overlay
        if (isEditMode) {
            // matchParentSize makes the overlay cover exactly the card's height above, dimming it
            // with 40% black while taking its drag gestures.
            Box(
                modifier =
                    Modifier.matchParentSize()
                            .background(Color.Black.copy(alpha = 0.4f))
                            .pointerInput(isEditMode, onDragStart, onDrag) {
                                // Drag events are consumed so the card's own swipe handling
                                // underneath does not also react while rearranging. Keyed on the
                                // drag callbacks, so a moved card's next drag starts where it is.
                                detectDragGestures(
                                    onDragStart = { onDragStart() },
                                    onDragEnd = { onDragEnd() },
                                    onDrag = { change, dragAmount ->
                                        change.consume()
                                        onDrag(dragAmount.x, dragAmount.y)
                                    }
                                )
                            },
                contentAlignment = Alignment.TopStart
            ) {
                // The two edit buttons sit side by side at the centre of the card.
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Red delete button; it only calls onDelete, and removing the card is left
                        // to the caller.
                        Box(
                            modifier =
                                Modifier.size(36.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(WelbebexColors.red.copy(alpha = 0.9f))
                                        .clickable { onDelete() },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                    imageVector = WelbebexIcons.close,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = WelbebexColors.black
                            )
                        }
                        // Blue settings button; it calls onEditSwipes so the caller can open the
                        // swipe assignment editor.
                        Box(
                                modifier =
                                        Modifier.size(36.dp)
                                                .clip(RoundedCornerShape(6.dp))
                                                .background(WelbebexColors.blue.copy(alpha = 0.9f))
                                                .clickable { onEditSwipes() },
                                contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                    imageVector = WelbebexIcons.settings,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = WelbebexColors.black
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Tries each package in order and starts the first one that has a launch intent. If none has one,
 * it does nothing. Unlike resolveAction, there is no try/catch here, so a startActivity failure
 * reaches the caller.
 */
fun launchApp(context: Context, vararg packageNames: String) {
    for (packageName in packageNames) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // Returning after the first launch keeps later fallback packages from also starting.
            return
        }
    }
}
