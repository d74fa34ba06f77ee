/*
 * Shows a full-screen landscape driving view. The width is split between a map/speed panel and a
 * stacked media-and-OBD panel, with clock, battery and mode labels drawn over them. While the
 * screen is shown, composition-scoped effects change the host window: the keep-screen-on flag, a
 * brightness override, an orientation lock and hidden system bars. Each effect's onDispose undoes
 * its change when the screen leaves composition. Layout choices come from UserPreferences, and
 * media data and playback commands go through MediaState, while a 15-second loop refreshes the
 * battery and the clock. A triple tap toggles a centred control panel whose keep-screen-on switch
 * and brightness slider feed back into those window effects.
 */
package com.welbebex.launcher.ui.screens.drive

import android.app.Activity
import android.content.Context
import android.os.BatteryManager
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

/**
 * onExit is called only from the back handler, and when onOpenSettings is null the settings button
 * in the control panel is not shown.
 */
@Composable
fun DriveScreen(
    onExit: () -> Unit,
    onOpenSettings: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // The as? cast gives null when the context is not an Activity, and then every window,
    // orientation and inset change below is skipped through the ?. chains.
    val activity = context as? Activity
    val view = LocalView.current

    // Triple tap ile açılan kontrol paneli
    var showDisplayControls by remember { mutableStateOf(false) }
    // The tap counter and the time of the last tap drive the triple-tap detector on the outer Box,
    // and being remembered they persist across recompositions between taps.
    var tapCount by remember { mutableIntStateOf(0) }
    var lastTapTime by remember { mutableLongStateOf(0L) }

    // Ekranı açık tut (driveModeKeepScreenOn ayarı)
    val keepScreenOn = UserPreferences.getInstance(context).driveModeKeepScreenOn
    // The effect restarts whenever the setting changes, so the flag follows the toggle; leaving
    // this screen clears FLAG_KEEP_SCREEN_ON.
    DisposableEffect(keepScreenOn) {
        if (keepScreenOn) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOnDisposable(activity)
    }

    // Parlaklık WindowManager.LayoutParams üzerinden ayarlanır.
    // -1f = sistem parlaklığı, 0.01f..1.0f = elle ayar (0 tam siyah olurdu)
    var brightness by remember { mutableFloatStateOf(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) }
    // Keyed on brightness: on each change Compose first runs the previous onDispose, which writes
    // BRIGHTNESS_OVERRIDE_NONE, then this body writes the new value. The attributes object is
    // read, edited and assigned back because the window applies a changed brightness only when its
    // attributes are set again.
    DisposableEffect(brightness) {
        val lp = activity?.window?.attributes
        if (lp != null) {
            lp.screenBrightness = brightness
            activity?.window?.attributes = lp
        }
        onDispose {
            // Sistem parlaklığına geri dön
            val lp2 = activity?.window?.attributes
            if (lp2 != null) {
                lp2.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                activity?.window?.attributes = lp2
            }
        }
    }
    // Panel 6sn sonra otomatik kapansın
    LaunchedEffect(showDisplayControls) {
        // Keyed on showDisplayControls, so closing the panel cancels the pending delay and
        // reopening starts a fresh 6 s. Using the slider or toggle inside the panel does not
        // extend the timer.
        if (showDisplayControls) {
            delay(6000)
            showDisplayControls = false
        }
    }

    // LOCK ORIENTATION & HIDE SYSTEM BARS
    DisposableEffect(Unit) {
        // Saves the requested orientation so onDispose can restore it, and with no activity it
        // falls back to UNSPECIFIED, which is never written because the assignments are
        // null-guarded too.
        val originalOrientation = activity?.requestedOrientation ?: android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // The controller is built from this activity's window and the composing view, and without
        // an activity it is null and the bars stay as they are.
        val windowInsetsController = activity?.window?.let { 
            WindowCompat.getInsetsController(it, view) 
        }
        windowInsetsController?.let {
            // With this behaviour a swipe from the edge shows the bars only for a while, and they
            // hide again by themselves instead of leaving immersive mode.
            it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            it.hide(WindowInsetsCompat.Type.systemBars())
        }
        // Puts back both changes made above: the saved orientation, then visible bars with the
        // default swipe behaviour.
        onDispose {
            activity?.requestedOrientation = originalOrientation
            windowInsetsController?.let {
                it.show(WindowInsetsCompat.Type.systemBars())
                it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
            }
        }
    }

    // BACK KEY: exit drive mode
    BackHandler { 
        // Back is always intercepted here and only reported through onExit, so leaving drive mode
        // is up to the caller.
        onExit()
    }

    // Media State
    val currentTrack by MediaState.currentTrack.collectAsState()
    // Both flows are collected as Compose state, so a change to either one recomposes the media
    // part of the right panel.
    val isPlaying by MediaState.isPlaying.collectAsState()

    // --- SETTINGS & STATUS ---
    val prefs = remember { UserPreferences.getInstance(context) }
    
    // System Status (Battery & Time)
    var batteryLevel by remember { mutableIntStateOf(100) }
    // currentTime stays empty until the first loop tick, and the time overlay checks isNotBlank,
    // so it draws nothing before then. batteryLevel starts at 100, but the loop overwrites it at
    // once.
    var currentTime by remember { mutableStateOf("") }

    // Runs while the screen is composed, and leaving cancels the coroutine at its delay, which is
    // what ends the endless loop. The first reading is immediate, then one every 15 s, so the
    // clock can lag by up to 15 seconds, e.g. a minute that starts at 12:00:01 may appear only at
    // 12:00:14.
    LaunchedEffect(Unit) {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val formatter = DateTimeFormatter.ofPattern("HH:mm")
        while (true) {
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage.
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            currentTime = LocalTime.now().format(formatter)
            kotlinx.coroutines.delay(15000)
        }
    }
    
    // Read user settings
    val leftWeight = prefs.driveSplitRatio
    // The two panels share the width by weight, e.g. a split ratio of 0.6 gives 0.6 and 0.4. A
    // ratio of 1.0 leaves the right side out (a zero weight is not allowed).
    val rightWeight = 1.0f - leftWeight
    // Only the exact string SPEED puts the map/speed panel on the left, and any other value puts
    // the media/OBD panel there.
    val speedOnLeft = prefs.driveLeftPanel == "SPEED"

    // RIGHT PANEL STATE (SHARED SPLIT)
    var rightPanelState by remember { mutableStateOf(RightPanelState.SHARED) }

    // Sums the vertical movement of one drag gesture, where negative means upward, and onDragEnd
    // reads it and then clears it.
    var dragAmountAccumulator by remember { mutableFloatStateOf(0f) }
    // Split targets for each state: SHARED gives 0.45 to media and 0.55 to OBD, and the
    // single-content states give one side everything. In every state the media and OBD targets add
    // up to 1.
    val mediaWeightTarget = when (rightPanelState) {
        RightPanelState.MEDIA_ONLY -> 1.0f
        RightPanelState.SHARED -> 0.45f
        RightPanelState.OBD_ONLY -> 0.0f
    }
    // Animated with the default spec like obdWeight below, so both halves slide together when the
    // state changes instead of jumping.
    val mediaWeight by animateFloatAsState(
        targetValue = mediaWeightTarget, 
        label = "mediaWeight"
    )
    
    val obdWeightTarget = when (rightPanelState) {
        RightPanelState.MEDIA_ONLY -> 0.0f
        RightPanelState.SHARED -> 0.55f
        RightPanelState.OBD_ONLY -> 1.0f
    }
    val obdWeight by animateFloatAsState(
        targetValue = obdWeightTarget, 
        label = "obdWeight"
    )

    // Media Controls Composable
    val mediaControls: @Composable (Modifier) -> Unit = { mod ->
        Box(
            modifier = mod.pointerInput(Unit) {
                // Dikey sürükleme sağ paneli medya / paylaşımlı / OBD arasında değiştirir
                detectVerticalDragGestures(
                    onDragEnd = {
                        rightPanelState = when {
                            // An upward drag (negative sum) moves one step toward OBD: MEDIA_ONLY
                            // becomes SHARED, and SHARED or OBD_ONLY becomes OBD_ONLY. From
                            // MEDIA_ONLY it takes two upward drags to reach OBD_ONLY.
                            dragAmountAccumulator < 0f -> when (rightPanelState) {
                                RightPanelState.MEDIA_ONLY -> RightPanelState.SHARED
                                else -> RightPanelState.OBD_ONLY
                            }
                            // A downward drag mirrors this toward media: OBD_ONLY becomes SHARED,
                            // and SHARED or MEDIA_ONLY becomes MEDIA_ONLY. Any non-zero movement
                            // counts, as there is no minimum distance, while a sum of exactly zero
                            // keeps the state.
                            dragAmountAccumulator > 0f -> when (rightPanelState) {
                                RightPanelState.OBD_ONLY -> RightPanelState.SHARED
                                else -> RightPanelState.MEDIA_ONLY
                            }
                            else -> rightPanelState
                        }
                        dragAmountAccumulator = 0f
                    }
                ) { change, dragAmount ->
                    change.consume()
                    // Each move is consumed so other pointer handlers see it as used, and only the
                    // sum is kept because direction is decided once, at drag end.
                    dragAmountAccumulator += dragAmount
                }
            }
        ) {
            // Vertical stack inside right panel
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Media Part
                if (mediaWeight > 0.01f) {
                    // The 0.01 threshold drops a part before its animated weight reaches 0,
                    // because Modifier.weight rejects a weight of zero or less. A part heading to
                    // 0.0 disappears once the animation passes 0.01.
                    Box(
                        modifier = Modifier
                            .weight(mediaWeight)
                            .fillMaxWidth()
                    ) {
                        // Each command goes to MediaState.activeController, and when that is null
                        // the ?. chain makes the button do nothing. Play/pause chooses pause or
                        // play from the collected isPlaying value.
                        DriveMediaControls(
                            trackInfo = currentTrack,
                            isPlaying = isPlaying,
                            onPlayPause = {
                                if (isPlaying) MediaState.activeController?.transportControls?.pause()
                                else MediaState.activeController?.transportControls?.play()
                            },
                            onSkipNext = { MediaState.activeController?.transportControls?.skipToNext() },
                            onSkipPrev = { MediaState.activeController?.transportControls?.skipToPrevious() }
                        )
                    }
                }

                // The 8 dp gap is added only while both parts are present, so a single part fills
                // the whole column.
                if (mediaWeight > 0.01f && obdWeight > 0.01f) {
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // OBD Part
                if (obdWeight > 0.01f) {
                    Box(
                        modifier = Modifier
                            .weight(obdWeight)
                            .fillMaxWidth()
                    ) {
                        DriveOBDPanel()
                    }
                }
            }
        }
    }

    // Map Panel Composable
    val speedPanel: @Composable (Modifier) -> Unit = { mod ->
        Box(modifier = mod) {
            // Whether the map is drawn behind the speed readout is read from preferences at each
            // composition.
            DriveMapPanel(
                showMapBackground = prefs.driveMapBehindSpeed
            )
        }
    }

    // MAIN LAYOUT: panels side by side with a 2dp divider
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp) // Viewport edge padding
            // Triple tap ile açılan kontrol paneli
            .pointerInput(Unit) {
                // A tap within 600 ms of the previous one raises the count, and a slower one
                // restarts it at 1. Taps at 0, 400 and 900 ms count 1, 2, 3 and toggle the panel,
                // but taps at 0 and 700 ms leave the count at 1. The count resets after a toggle,
                // so three more quick taps close the panel again.
                detectTapGestures(
                    onTap = {
                        val now = System.currentTimeMillis()
                        if (now - lastTapTime < 600) tapCount++ else tapCount = 1
                        lastTapTime = now
                        if (tapCount >= 3) {
                            tapCount = 0
                            showDisplayControls = !showDisplayControls
                        }
                    }
                )
            }
    ) {
        // ANA KAP — iki panel yan yana
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The Row places children left to right, so the branch decides which panel takes
            // leftWeight. The divider and the second panel are left out together when rightWeight
            // is not positive.
            if (speedOnLeft) {
                // Sol: hız/harita, Sağ: medya/OBD
                speedPanel(Modifier.weight(leftWeight).fillMaxHeight())
                // 2dp ince WELBEBEX çizgi
                if (rightWeight > 0f) Spacer(Modifier.width(2.dp).fillMaxHeight().background(WelbebexColors.darkGray))
                if (rightWeight > 0f) mediaControls(Modifier.weight(rightWeight).fillMaxHeight())
            } else {
                // Mirrors the branch above: the media/OBD panel takes leftWeight and the map panel
                // takes the rest.
                mediaControls(Modifier.weight(leftWeight).fillMaxHeight())
                if (rightWeight > 0f) Spacer(Modifier.width(2.dp).fillMaxHeight().background(WelbebexColors.darkGray))
                if (rightWeight > 0f) speedPanel(Modifier.weight(rightWeight).fillMaxHeight())
            }
        }

        // === ÜST SOL: TIME DISPLAY (top-left corner) ===
        if (currentTime.isNotBlank()) {
            // Aligned TopStart inside the outer Box, so it is drawn over the left panel instead of
            // taking space from it, since later Box children draw above earlier ones.
            Column(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 4.dp, top = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = currentTime,
                    color = WelbebexColors.orange,
                    fontWeight = FontWeight.Bold,
                    style = WelbebexTypography.titleLarge
                )
                Text(
                    text = "STARDATE",
                    color = WelbebexColors.orange.copy(alpha = 0.5f),
                    style = WelbebexTypography.labelSmall
                )
            }
        }

        // === BOTTOM-LEFT: MODE INDICATOR ===
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "DRIVE MODE ALPHA",
                color = WelbebexColors.gray,
                style = WelbebexTypography.labelSmall
            )
            // The text turns red below 20 %, so 19 % is red and 20 % is gold.
            Text(
                text = "BAT: $batteryLevel%",
                color = if (batteryLevel < 20) WelbebexColors.red else WelbebexColors.gold,
                style = WelbebexTypography.labelSmall
            )
            // Uses the keepScreenOn value read at this composition, the same one that keys the
            // window-flag effect.
            if (keepScreenOn) {
                Text(
                    text = "● SCREEN HOLD",
                    color = WelbebexColors.gold.copy(alpha = 0.6f),
                    fontSize = 9.sp,
                    style = WelbebexTypography.labelSmall
                )
            }
        }

        // === BOTTOM-RIGHT: 3 tıkla açılan kontrol paneli ipucu ===
        Text(
            text     = "⊙⊙⊙",
            modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            color    = WelbebexColors.gray.copy(alpha = 0.25f),
            fontSize = 10.sp,
            style    = WelbebexTypography.labelSmall
        )

        // === SÜRÜŞ KONTROL PANELİ (3 tap ile açılır) ===
        AnimatedVisibility(
            visible  = showDisplayControls,
            modifier = Modifier.align(Alignment.Center),
            enter    = fadeIn() + scaleIn(initialScale = 0.88f),
            exit     = fadeOut() + scaleOut(targetScale = 0.88f)
        ) {
            // A fixed 340 dp card declared last in the outer Box, so it draws above the panels and
            // every label.
            Box(
                modifier = Modifier
                    .width(340.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(WelbebexColors.deepSpaceBg.copy(alpha = 0.96f))
                    .border(1.dp, WelbebexColors.tangerine.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                    .clickable { } // İçeriğe tıklamayı yutmak için
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Başlık
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(Modifier.width(3.dp).height(16.dp).clip(RoundedCornerShape(2.dp)).background(WelbebexColors.tangerine))
                        Spacer(Modifier.width(8.dp))
                        Text("DISPLAY CONTROLS", modifier = Modifier.weight(1f),
                             color = WelbebexColors.tangerine, fontWeight = FontWeight.Black, style = WelbebexTypography.labelLarge)
                        // Ayarlar bağlantısı
                        if (onOpenSettings != null) {
                            // The panel state is set to closed before onOpenSettings runs.
                            IconButton(onClick = { showDisplayControls = false; onOpenSettings() },
                                modifier = Modifier.size(32.dp)) {
                                Icon(Icons.Default.Settings, "Ayarlar",
                                     tint = WelbebexColors.gray, modifier = Modifier.size(16.dp))
                            }
                        }
                    }

                    // Ekran Açık Tut toggle
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text("SCREEN HOLD", color = Color.White, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
                            Text(
                                if (keepScreenOn) "EKRAN KAPANMAZ" else "SISTEM ZAMANLAYICI",
                                color = WelbebexColors.gray, fontSize = 9.sp, style = WelbebexTypography.labelSmall
                            )
                        }
                        // Tapping writes the inverted value to preferences. Label, colours and
                        // window flag follow only when DriveScreen recomposes and reads
                        // driveModeKeepScreenOn again, since the screen keeps no local copy of it.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (keepScreenOn) WelbebexColors.gold.copy(alpha = 0.2f) else WelbebexColors.surfaceBright)
                                .border(1.dp, if (keepScreenOn) WelbebexColors.gold else WelbebexColors.gray.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                                .clickable { prefs.toggleDriveModeKeepScreenOn(!keepScreenOn) }
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                        ) {
                            Text(
                                if (keepScreenOn) "ON" else "OFF",
                                color = if (keepScreenOn) WelbebexColors.gold else WelbebexColors.gray,
                                fontWeight = FontWeight.Black, style = WelbebexTypography.labelSmall
                            )
                        }
                    }

                    // Parlaklık kontrolü
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("BRIGHTNESS", color = Color.White, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
                            // A negative brightness means no override and shows AUTO, and
                            // otherwise the fraction is truncated to a percent, e.g. 0.376 shows
                            // 37%.
                            Text(
                                if (brightness < 0f) "AUTO" else "${(brightness*100).toInt()}%",
                                color = WelbebexColors.blue.copy(alpha=0.8f), style = WelbebexTypography.labelSmall
                            )
                        }
                        // In AUTO the thumb is drawn at 0.5 without touching the window. The first
                        // drag writes a value in 0.01..1.0, and every later step re-runs the
                        // brightness effect.
                        Slider(
                            value = if (brightness < 0f) 0.5f else brightness,
                            onValueChange = { brightness = it },
                            valueRange = 0.01f..1.0f, // 0 minimum = siyah ekran
                            modifier = Modifier.fillMaxWidth().height(32.dp),
                            colors = SliderDefaults.colors(thumbColor = WelbebexColors.blue, activeTrackColor = WelbebexColors.blue, inactiveTrackColor = WelbebexColors.blue.copy(alpha=0.15f))
                        )
                        // The reset row appears only in manual mode. Setting
                        // BRIGHTNESS_OVERRIDE_NONE switches the label back to AUTO and, through
                        // the effect, gives the window back to the system level.
                        if (brightness >= 0f) {
                            Box(
                                modifier = Modifier.fillMaxWidth()
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(WelbebexColors.surfaceBright)
                                    .clickable { brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE }
                                    .padding(vertical = 6.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("SISTEM OTOMATIĞINE DÖN", color = WelbebexColors.gray, fontSize = 9.sp, style = WelbebexTypography.labelSmall)
                            }
                        }
                    }

                    // Kapat işareti
                    Text(
                        "× × × KAPAT",
                        modifier = Modifier.align(Alignment.End),
                        color = WelbebexColors.gray.copy(alpha = 0.4f), fontSize = 9.sp, style = WelbebexTypography.labelSmall
                    )
                }
            }
        }
    }
}

