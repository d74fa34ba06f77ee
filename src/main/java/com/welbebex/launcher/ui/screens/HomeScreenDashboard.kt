/*
 * Builds the home dashboard composable: it reads user preferences, sets up the media, log, weather
 * and notification helpers, and keeps transient UI state (edit mode, card drag and resize, sidebar
 * flyout, flashlight, font cycling, alert timer) in remembered Compose state so it survives
 * recomposition. Preference values are read fresh on each composition. Side effects push results
 * outward: the wallpaper or gradient background to the color manager, the grading overlay to the
 * native updater, the status bar color to the window, and pulse values into float states.
 * Everything after the lighting provider is composed inside it, so it can read LocalLightingState.
 */
package com.welbebex.launcher.ui.screens

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.core.app.NotificationCompat
import com.welbebex.launcher.R
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.UserPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Static composition local whose default is an empty map, so a read outside any provider returns
 * no colors instead of failing. Because it is static, providing a different map recomposes the
 * whole provided subtree rather than tracking individual readers.
 */
var LocalLightingState: ProvidableCompositionLocal<Map<LightingKey, Color>> = 
    staticCompositionLocalOf { mapOf() }

// --- Main Dashboard ---
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier, onNavigateToSettings: () -> Unit,
    onNavigateToControls: () -> Unit,
    onNavigateToHardware: () -> Unit,
    onNavigateToSB: () -> Unit,
    onNavigateToLog: (String) -> Unit
) {
    // --- RENDER FLAGS ---
    // true = Code is alive. false = Code is bypassed (Testing Mode).
    val USE_NATIVE_OVERLAYS = true  // Bloom, vignette, halo overlays
    // These flags are local constants re-created on every composition; switching one takes a code
    // change, not a preference.
    val USE_STORM_MODE = true
    val USE_SCROLL_EFFECTS = true   // Bulk scroll tint
    val USE_THREE_LIGHT_HALOS = true   // Background halos
    val USE_DYNAMIC_VIGNETTE = true // Theme-reactive background vignette

    val context = LocalContext.current
    // Remembered without keys, so each helper is built once when HomeScreen enters composition and
    // is reused across recompositions, holding the context from that first composition.
    val prefs = remember { UserPreferences(context) }
    val mediaManager = remember { MediaSessionManager(context) }
    val logManager = remember { BootLogManager(context) }

    // --- Controllers ---
    val notifController = remember { NotificationController() }
    // Controllers follow the same once-per-entry lifetime; weatherData below is collected from
    // this single instance.
    val weatherController = remember { WeatherController() }

    // --- ATTIC BOMB: Check for log file via SMB PEEK ---
    val hasAtticBomb = remember {
        // The check runs once inside remember during the first composition; any exception becomes
        // false, so the screen still composes when the lookup fails.
        try {
            com.welbebex.launcher.utils.SidecarSmbHelper.checkSidecarFileExists(
                context.contentResolver, 
                "welbebex_attic_bomb.log"
            )
        } catch (e: Exception) { false }
    }

    val view = LocalView.current
    // LocalActivity is null when no activity hosts this composition, so window can be null and is
    // passed on as a null decor view.
    val activity = LocalActivity.current
    val window = activity?.window
    // Coroutines from this scope are cancelled when HomeScreen leaves composition, which also
    // cancels any pending sidebar auto-hide job.
    val scope = rememberCoroutineScope()
    val contentResolver = context.contentResolver
    
    // Create independent ColorManager for Home
    val colorManager = remember { com.welbebex.launcher.WelbebexColorManager(prefs, scope) }
    
    // Wallpaper manager
    val wallpaperManager = remember { com.welbebex.launcher.WelbebexWallpaperManager(context, scope) }


    // Initialize colors from ColorManager
    val sidebarColor = colorManager.sidebarColorValue
    // Values read from colorManager for this composition; centralCardColor is later used as the
    // background of the HUD header bitmaps.
    val sidebarCustom1 = colorManager.sidebarCustom1Value
    val sidebarCustom2 = colorManager.sidebarCustom2Value
    val activePresetName = colorManager.sidebarActivePresetValue
    val centralCardColor = colorManager.midCardColorValue
    val leftFrameColor = colorManager.leftFrameColorValue
    val currentColorScheme = prefs.currentColorScheme


    // Seasonal weather icons
    val summerIcon = prefs.weatherIconSummer
    val fallIcon = prefs.weatherIconFall
    val winterIcon = prefs.weatherIconWinter

    // Panel Height State
    val sidebarPanel4Height = prefs.sidebarPanelHeights[3]
    // Panel heights are indexed from zero, so the fourth panel's height comes from index 3, and
    // the list must hold at least four entries or the read throws.
    val isPanel4Expanded = prefs.isSidebarPanel4Expanded // Read from prefs

    // Expose Search Shortcuts for Swiss Army Button
    val leftShortcut = prefs.btnShortcutLeft
    val middleShortcut = prefs.btnShortcutMiddle
    val rightShortcut = prefs.btnShortcutRight

    // Media and weather state
    val currentTrack by mediaManager.currentTrack.collectAsState()
    // collectAsState subscribes this composition to each flow, so a new track, play state or
    // weather value triggers recomposition, and the delegates return the latest value.
    val isPlaying by mediaManager.isPlaying.collectAsState()
    val weatherData by weatherController.weatherData.collectAsState()

    // ==========================================
    // EDIT MODE STATE
    // ==========================================
    var isEditMode by remember { mutableStateOf(false) }
    var showControls by remember { mutableStateOf(false) }
    // The engineering section starts at WelbebexStrings.ADMIN_ADV each time HomeScreen enters
    // composition, because remember has no key.
    var engineeringSection by remember { mutableStateOf(WelbebexStrings.ADMIN_ADV) }
    var showAddCardDialog by remember { mutableStateOf(false) }

    // Drag & Drop Coordinates
    var draggingCard by remember { mutableStateOf<CardConfig?>(null) }
    // Drag offsets start at zero; dropCol and dropRow use -1 to mean no drop cell, so any real
    // target is zero or more.
    var dragOffsetX by remember { mutableFloatStateOf(0f) }
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    var dropCol by remember { mutableIntStateOf(-1) } // -1 means no drop target
    var dropRow by remember { mutableIntStateOf(-1) }

    // Resize Drag Coordinates
    var resizingCard by remember { mutableStateOf<CardConfig?>(null) }
    var resizeDragX by remember { mutableFloatStateOf(0f) }
    var resizeDragY by remember { mutableFloatStateOf(0f) }
    // A null preview span means no resize preview is shown; a number is a candidate span not yet
    // applied to the card.
    var resizePreviewSpanX by remember { mutableStateOf<Int?>(null) }
    var resizePreviewSpanY by remember { mutableStateOf<Int?>(null) }
    var isDragBlocked by remember { mutableStateOf(false) }

    // --- CARD SWIPES STATE ---
    var editingSwipesForIndex by remember { mutableStateOf<Int?>(null) }

    // Remembered so the scroll position survives recomposition.
    val scrollState = rememberScrollState()
    val confirmCallStr = prefs.shortcutPressRight
    val singleCallStr = prefs.shortcutPressMiddle
    val healthStressThreshold = prefs.cardAlertStressThreshold

    // --- Sidebar Auto-Hide State ---
    var isSidebarTemporarilyVisible by remember { mutableStateOf(false) }
    // The pending hide job is kept in state so a later reveal can cancel it before starting its
    // own.
    var autoHideJob by remember { mutableStateOf<Job?>(null) }

    // Two outcomes: when the sidebar is off and the restore behavior is "PERM", visibility is
    // turned on in preferences and no timer runs; otherwise the flyout is shown and a fresh hide
    // timer replaces any pending one. Example: with a 3000 ms delay, revealing at t=0 and again at
    // t=2000 cancels the first job, so the flyout hides at t=5000, not t=3000.
    fun triggerSidebarReveal() {
        // If the sidebar is hidden PERMANENTLY, turn it on instead of showing the temporary flyout
        if (!prefs.isSidebarVisible && prefs.sidebarHiddenRestoreBehavior == "PERM") {
            prefs.toggleSidebarVisibility(true)
        } else {
            isSidebarTemporarilyVisible = true
            // Cancelling first keeps only one timer alive; without it an older job could hide the
            // flyout before the newer delay ends.
            autoHideJob?.cancel()
            autoHideJob = scope.launch {
                // The delay is read when the job starts, so a changed preference applies only from
                // the next reveal.
                delay(prefs.sidebarAutoHideDelay)
                isSidebarTemporarilyVisible = false
            }
        }
    }

    // --- Flashlight State ---
    var isFlashlightOn by remember { mutableStateOf(false) }
    var homeBgBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    // The camera service is looked up once; the cast assumes the service is present.
    val cameraManager = remember { context.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager }

    // Uses the first camera id reported. isFlashlightOn changes only after setTorchMode returns,
    // so a failure leaves the tracked state as it was. An empty id list throws on index 0, which
    // the catch shows as the same toast as an access error.
    fun toggleFlashlight() {
        try {
            val cameraId = cameraManager.cameraIdList[0]
            val newState = !isFlashlightOn
            cameraManager.setTorchMode(cameraId, newState)
            isFlashlightOn = newState
        } catch (e: Exception) {
            Toast.makeText(context, "FLASH ACCESS DENIED", Toast.LENGTH_SHORT).show()
        }
    }

    // ==========================================
    // FONT SETUP
    // ==========================================
    val defaultFontIndex = prefs.defaultFontSelection
    val comboText = prefs.stringComboText
    val fontFamily = prefs.uiFontFamily
    // True only for indexes 1 and 2, the two that pick a non-default family below.
    val shouldApplyGlobalFont = (defaultFontIndex == 1 || defaultFontIndex == 2)

    // Seeded from the preference only on first composition; later preference changes do not reset
    // it, because remember has no key.
    var currentFontIndex by remember { mutableIntStateOf(defaultFontIndex) }
    // Maps 1 to monospace and 2 to sans-serif; 3, 0 or any other value falls back to Antonio.
    val activeFontFamily = when (currentFontIndex) {
        1 -> FontFamily.Monospace
        2 -> FontFamily.SansSerif
        else -> Antonio
    }
    
    // Auto-Cycling Logic for Font Style (1, 2, 3)
    val fontCycleInterval = prefs.fontAutoCycleInterval
    val isFontAutoCycleEnabled = prefs.isFontAutoCycleEnabled
    
    // The effect lives only while this visibility content is composed, including its fade-out;
    // once the content leaves composition the loop's coroutine is cancelled.
    androidx.compose.animation.AnimatedVisibility(visible = isFontAutoCycleEnabled, enter = androidx.compose.animation.fadeIn(), exit = androidx.compose.animation.fadeOut()) {
         // Keyed on the interval and the flag, so changing the interval restarts the loop with the
         // new delay.
         androidx.compose.runtime.LaunchedEffect(fontCycleInterval, isFontAutoCycleEnabled) {
            while(true) {
                 delay(fontCycleInterval)
                 // Worked cycle: 1 gives 2, 2 gives 3, 3 gives (3 % 3) + 1 = 1; a starting index
                 // of 0 gives 1, so after the first tick the index stays within 1 to 3.
                 currentFontIndex = (currentFontIndex % 3) + 1 // 1 -> 2 -> 3 -> 1
            }
        }
    }


    // =========================================================================
    // GLOBAL LIGHTING ENGINE (CENTRALIZED)
    // =========================================================================
    val masterSystemSignal = 0f
    
    // Call instance of colors (Reactive to Gradient Animation State)
    val useGradientPalette = prefs.useGradientPalette
    // Seeded from the clock only when the gradient palette is enabled
    var gradientTime by remember { mutableStateOf(
        if (useGradientPalette) (System.currentTimeMillis() and 0xFFFFF).toFloat() else 0f
    ) }

    // gradientTime is remembered without keys, so its seed is fixed at first composition; masking
    // with 0xFFFFF keeps the low 20 bits, from 0 to 1,048,575, small enough to be exact as a
    // Float. key() restarts this group when the palette flag, gradientTime or scheme changes,
    // while the value returned is the shared instance either way.
    val colors = androidx.compose.runtime.key(useGradientPalette, gradientTime, currentColorScheme) {
        com.welbebex.launcher.ui.theme.WelbebexColors.instance
    }

    val isSteadyEnabled = false
    
    val engineSignals = emptyMap<String, Float>()
    
    // An empty map here gives readers of LocalLightingState the same result as the default.
    val lightingState = emptyMap<LightingKey, Color>()
    
    val isStormModeEnabled = false
    
    // PROVIDE LIGHTING STATE TO SIDEBAR & UI
    androidx.compose.runtime.CompositionLocalProvider(LocalLightingState provides lightingState) {

    // Logic to update wallpaper when animation signal changes
    SideEffect {
        // SideEffect runs after every successful composition, so the background is reapplied on
        // each recomposition, not only when a preference changes. Source 1 with animation draws a
        // gradient; any other case refreshes the wallpaper and clears the temporary background.
        if (prefs.homeWallpaperSource == 1 && prefs.gradientPaletteAnimation) {
            // Draw 45-degree gradient line starting top-left
            val startAlpha = prefs.gradientAlpha.toInt()
            val startColor = prefs.effectiveGradientStartColor
            
            // The end color is transparent at alpha 0, so the 45-degree gradient fades from the
            // start color to nothing.
            colorManager.setTemporaryBackgroundFromGradient(
                gradientTime, 30, 
                startColor = startColor, startAlpha = startAlpha,
                endColor = android.graphics.Color.TRANSPARENT, endAlpha = 0,
                angle = 45f
            )
        } else {
             // The temporary background is cleared after the refresh request, so a gradient set in
             // an earlier composition does not stay on screen.
             wallpaperManager.refreshWallpaper(prefs.homeWallpaperSource)
            colorManager.setTemporaryBackgroundColor(null)
        }
    }


    // --- NATIVE GRADING OVERLAY (Cinema Matrix) ---
    androidx.compose.runtime.DisposableEffect(prefs.isNativeGradingEnabled, prefs.activeNativeGradingLayers, prefs.nativeGradingContrast) {
        // Reruns whenever any of the three keys changes. onDispose does nothing, so leaving
        // composition keeps the overlay in whichever state was last set.
        if (prefs.isNativeGradingEnabled) {
            // A null window passes a null decor view.
            NativeColorUpdater.enableOverlay(context, window?.decorView)
        } else {
            NativeColorUpdater.disableOverlay()
        }
        onDispose { }
    }

    // --- SYNC THEME TO SYSTEM UI (Notch Color) ---
    androidx.compose.runtime.SideEffect {
        // Uses the view's own context; the safe cast yields null when that context is not an
        // Activity, and then nothing is changed.
        val activity = view.context as? android.app.Activity
        val window = activity?.window
        if (window != null) {
            // Keep status bar untinted
            window.statusBarColor = android.graphics.Color.TRANSPARENT
        }
    }
    // ===========================================

    // --- ADAPTIVE 3-LAYER VIGNETTE MATRIX ---
    val windowInfo = androidx.compose.ui.platform.LocalWindowInfo.current
    // Converts the window's pixel height to dp; for example 2400 px at density 3.0 gives 800 dp.
    val screenHeightDp = with(LocalDensity.current) { windowInfo.containerSize.height.toDp() }
    
    // I. Top Vignette (Thin)
    val topHeight = remember(screenHeightDp, prefs.adaptiveTopVignetteHeight) { 
        // Each band is the screen height times its preference factor, e.g. 800 dp times 0.05 gives
        // 40 dp; the factor is a remember key, so a changed preference recomputes the band.
        screenHeightDp * prefs.adaptiveTopVignetteHeight 
    }
    
    // II. Middle Vignette (Thick)
    val midHeight = remember(screenHeightDp, prefs.adaptiveMidVignetteHeight) { 
        screenHeightDp * prefs.adaptiveMidVignetteHeight 
    }

    // III. Bottom Edge Vignette (Aggressive Anchor)
    val bottomHeight = remember(screenHeightDp, prefs.edgeVignetteHeight) { 
        screenHeightDp * prefs.edgeVignetteHeight 
    }

    // --- BEING ALERT TIMER (Independent Init) ---
    var lastInteractionTime by androidx.compose.runtime.remember { mutableLongStateOf(System.currentTimeMillis()) }
    val isCardAlertMode = prefs.isCardAlertMode
    val cardAlertRestingTimeout = prefs.cardAlertRestingTimeout
    // Kept as a MutableState object and written through .value inside the effect below.
    val isBeingAlert = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    
    // Re-evaluated on every composition
    SideEffect {
        // Evaluated only when this effect runs after a composition; nothing here schedules a check
        // for when the timeout passes. Example: with a 60000 ms timeout and the last interaction
        // 20000 ms ago, 20000 < 60000 sets the alert to true.
        if (!isCardAlertMode) {
            isBeingAlert.value = false
        } else if (cardAlertRestingTimeout == 0) {
            isBeingAlert.value = false
        } else {
            val elapsed = System.currentTimeMillis() - lastInteractionTime
            isBeingAlert.value = elapsed < cardAlertRestingTimeout
        }
    }

    // Simple wrapper for interaction tracking
    val onInteraction = {
        lastInteractionTime = System.currentTimeMillis()
    }

    // --- ORIENTATION LOCK ENFORCEMENT ---
    val currentOrientationPref = prefs.screenOrientation
    // Both the system and unspecified choices count as letting the system decide orientation.
    val isSystemOrientationRequested = currentOrientationPref == UserPreferences.ORIENTATION_SYSTEM || 
                                      currentOrientationPref == UserPreferences.ORIENTATION_UNSPECIFIED

    // Keyed on Unit, so the startup lines are logged once per entry into composition, and not at
    // all in SUIT_MODE.
    LaunchedEffect(Unit) {
        if (!UserPreferences.SUIT_MODE) {
            logManager.log(BootLogManager.SOURCE_SYSTEM, "WELBEBEX Launcher AIDE6.1 initialized", BootLogManager.TYPE_SUCCESS)
            logManager.log(BootLogManager.SOURCE_SYSTEM, "Central Cortex: Unified Logging Active", BootLogManager.TYPE_INFO)
        }
    }

    // 1. DEMO MODE TIMER (BACKGROUND)
    val demoTicks = remember { mutableFloatStateOf(0f) }
    
    // Quaternary Pulse for Mid-Cards
    val quaternaryPulse = remember { mutableFloatStateOf(0f) }

    // Stardate text, refreshed when the demo ticks change
    val stardateAnimation = remember { mutableStateOf("") }
    
    // Reading floatValue as the key restarts the effect on each tick change, refreshing the
    // stardate text.
    LaunchedEffect(demoTicks.floatValue) {
       stardateAnimation.value = WelbebexStardate.getCurrentStardate()
    }
    val isScanlineEnabled = prefs.isScanlineEnabled
    val isTelemetryTicker = prefs.isTelemetryTicker

    val isUnifiedLogging = prefs.isUnifiedLogging
    val isUnifiedActivity = prefs.isUnifiedActivity
    val isDemoMode = prefs.isDemoMode


    // --- DEDICATED DEMO MODE TIMER (MATRIX ENGINE) ---
    androidx.compose.runtime.SideEffect {
        // The pulse is computed once per composition, so it only advances when something else
        // recomposes HomeScreen.
        if (!prefs.masterDemoMode) return@SideEffect
        val startTime = System.currentTimeMillis()

        // --- STABLE BREATHING LOGIC ---
        val pulse = (Math.sin((startTime / 1000.0) * 0.2) * 0.5 + 0.5).toFloat()
        // Writing a new value changes the key of the stardate effect above, relaunching it.
        demoTicks.floatValue = pulse
        
        // --- MASTER BREATHING (Offset +500ms) ---
        val syncedTime = startTime + 500L
        // demoTicks was just assigned above, so with programs 4.1 and 4.2 off this branch is taken
        // whenever that pulse is nonzero, unless program 4.3 has its own health pulse.
        if (prefs.isProgram41Enabled || prefs.isProgram42Enabled || (demoTicks.floatValue != 0f && !prefs.isProgram43Enabled)) {
             // Wave for layout-balance (Mid cards)
             val slowPulse = (Math.sin((syncedTime / 1000.0) * 2.0) * 0.5 + 0.5).toFloat()
             // Runs at 2 rad per second, one cycle about every 3.14 s, and is shifted 500 ms from
             // the demo pulse.
             quaternaryPulse.floatValue = slowPulse
        } else if (prefs.isProgram43Enabled) {
             // Specialized Health Breathing (controlled by Prog 4.3)
             var healthPulse = prefs.programs43Settings["HealthPulse"] as? Float ?: 0.5f
             var freq = prefs.programs43Settings["HealthFrequency"] as? Float ?: 0.2f
             // sin times amplitude plus (1 - amplitude) keeps the top at 1; with amplitude 0.3 the
             // pulse swings from 0.4 to 1.0.
             val combined = (Math.sin((startTime / 1000.0) * freq) * healthPulse + (1.0 - healthPulse)).toFloat()
             quaternaryPulse.floatValue = combined
        } else {
             // Used only when none of programs 4.1, 4.2 or 4.3 picks a wave.
             quaternaryPulse.floatValue = 0.5f // Neutral state
        }
    }
    
    // Foreground ticker value
    val pulseP41 = remember { mutableFloatStateOf(0f) }

    val isTapToToggle = prefs.isTapToToggle
    val isScanlineSmooth = prefs.isScanlineSmooth
    
    val isProgram41Enabled = prefs.isProgram41Enabled
    // Program settings are read on each composition, so any recomposition sees their latest
    // values.
    val program41Intensity = prefs.program41Intensity
    val program41Flow = prefs.program41Flow
    val isProgram42Enabled = prefs.isProgram42Enabled
    val program42Brightness = prefs.program42Brightness
    val program42Smoothness = prefs.program42Smoothness
 
    // 3. LOGIC HELPER FUNCTIONS
    fun sendHUDNotification(title: String, text: String) {
        // Builds and posts one heads-up notification: it ensures the channel exists, picks a large
        // icon, adds a hotlink header or sub text, attaches a CONFIRM button and posts under a
        // time-derived id. Any exception is caught and shown as a long toast, so failures never
        // reach the caller.
        try {
            // Once created, a channel keeps its importance and behavior on the device, so changing
            // these settings needs a new channel id.
            val channelId = "welbebex_hud_v4"
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            
            val finalTitle = title
            
            // Ensure Channel Exists with High Importance
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                 // Created only when absent, so settings the user changed on an existing channel
                 // are kept.
                 val existing = notificationManager.getNotificationChannel(channelId)
                 if (existing == null) {
                     val channel = android.app.NotificationChannel(
                         channelId,
                         "WELBEBEX HUD",
                         android.app.NotificationManager.IMPORTANCE_HIGH 
                     ).apply {
                         description = "Neural Interface Alerts"
                         enableVibration(true)
                         // Pattern in ms: no wait, vibrate 200, pause 200, vibrate 200.
                         vibrationPattern = longArrayOf(0, 200, 200, 200) 
                         // The channel plays no sound of its own.
                         setSound(null, null)
                         
                         lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
                         setBypassDnd(true)
                         setShowBadge(true)
                     }
                     notificationManager.createNotificationChannel(channel)
                 }
            }

            // Per-panel header texts
            val calcTop = null
            val calcBottom = null
            val calcLeft = null
            val calcRight = null

            // Create HUD Notification
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher_monochrome)
                .setContentTitle(finalTitle)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setAutoCancel(true)
                .setTimeoutAfter(10000)
                .setDefaults(android.app.Notification.DEFAULT_VIBRATE)
                
                // STYLE: Custom Headers
            if (calcTop != null || calcBottom != null || calcLeft != null || calcRight != null) {
                        val decoratedText = calcLeft ?: ""
                        val finalStyle = WelbebexHeaderStyle(
                            topText = calcTop,
                            bottomText = calcBottom,
                            leftText = calcLeft,
                            rightText = calcRight,
                            sourceLabel = null,
                            sourceLabelTop = null,
                            sourceLabelBottom = null,
                            showType = true,
                            typeTopText = null,
                            typeBottomText = null,
                            typeLabel = null
                        )

                        val bitmap = WelbebexNotificationEngine.createStyledBitmap(
                            context = context,
                            text = decoratedText,
                            bgColorArgb = centralCardColor.toArgb(),
                            textColorArgb = Color.Black.toArgb(),
                            widthPx = 1060,
                            heightPx = 300,
                            scale = 1.0f,
                            letterSpacing = 0.1f,
                            baselineOffset = -5f,
                            cornerRadiusDp = 40f,
                            fontThicknessDp = 1.0f,
                            fontFamily = "SANS_SERIF_CONDENSED",
                            applyStretch = false,
                            style = finalStyle,
                            isAlertMode = isTapToToggle
                        )
                        builder.setLargeIcon(bitmap)
            } else {
                // --- FALLBACK ANATOMY (App Icons) ---
                // If no header text is defined, show the app icon instead
                try {
                     // Fallback icon scaled to the platform's large-icon size; any failure leaves
                     // no large icon and the notification is still posted.
                     val strategy = prefs.iconExtractStrategy
                     val drawable = WelbebexIconHelper.getBestAppIcon(context, strategy)
                     val w = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
                     val h = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
                     val bitmap = WelbebexIconHelper.drawableToBitmap(drawable, w, h)
                     builder.setLargeIcon(bitmap)
                } catch (e: Exception) { }
            }
            
            // --- INDEPENDENT HOTLINK HEADER ---
            // If header text exists, show it as sub text. If not, render the notification text as a header bitmap.
            val hotlinkText = prefs.hotlinkPanelHeaderText
            // A non-empty header becomes sub text; a null or empty one renders the notification
            // text into a 1060 by 300 bitmap that replaces any large icon set above, since the
            // builder keeps only the last one.
            if (hotlinkText != null && hotlinkText.isNotEmpty()) {
                builder.setSubText(hotlinkText)
            } else {
                val hotlinkStyle = WelbebexHeaderStyle(
                    topText = "UINK",
                    bottomText = "001",
                    leftText = "ACTION-SUCCESS",
                    rightText = "HOTLINK-ALERT",
                    showType = false,
                    sourceLabel = "HOTLINK-ALERT",
                    sourceLabelTop = "UINK/001",
                    sourceLabelBottom = "HOTLINK-ALERT",
                    typeLabel = null,
                    typeTopText = null,
                    typeBottomText = null
                )
                // Unlike the tap-to-toggle driven header, this bitmap is always drawn with alert
                // mode off.
                val hotlinkBitmap = WelbebexNotificationEngine.createStyledBitmap(
                    context = context,
                    text = text,
                    bgColorArgb = centralCardColor.toArgb(),
                    textColorArgb = Color.Black.toArgb(),
                    widthPx = 1060,
                    heightPx = 300,
                    scale = 1.0f,
                    letterSpacing = 0.1f,
                    baselineOffset = -5f,
                    cornerRadiusDp = 40f,
                    fontThicknessDp = 1.0f,
                    fontFamily = "SANS_SERIF_CONDENSED",
                    applyStretch = false,
                    style = hotlinkStyle,
                    isAlertMode = false
                )
                builder.setLargeIcon(hotlinkBitmap)
            }

            // Loop Action Callback
            val action = Runnable {
                // Plays the acknowledgement on the system stream, then gives a 50 ms buzz.
                WelbebexAudioEngine.playAck(context, null, android.media.AudioManager.STREAM_SYSTEM)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
                    if (vibrator.hasVibrator()) {
                        // Amplitude 50 sits on the 1 to 255 scale; older devices use the
                        // deprecated call with no amplitude and no hasVibrator check.
                        vibrator.vibrate(android.os.VibrationEffect.createOneShot(50, 50))
                    }
                } else {
                     @Suppress("DEPRECATION")
                     (context.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator).vibrate(50)
                }
            }
            
            // Confirm button
            WelbebexNotificationEngine.addNotificationButtons(context, builder, action, "CONFIRM", 0, stretch = false, fillGreen = true)


            // Only on this platform version or newer is the notification allowed to bridge to
            // wearables under the given tag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.BAKLAVA) {
                builder.setLocalOnly(false)
                builder.extend(NotificationCompat.WearableExtender().setBridgeTag("WEAR_BRIDGE"))
            }

            
            // The id is 5150 plus the current millisecond modulo 1000, so it falls in 5150 to
            // 6149; at a time ending in 237 ms the id is 5387, and a later post with the same
            // remainder replaces it. The builder's 10000 ms timeout removes it after ten seconds.
            notificationManager.notify(5150 + (System.currentTimeMillis() % 1000).toInt(), builder.build())
        } catch (e: Exception) {
            // A null exception message shows as "HUD ERROR: null".
            Toast.makeText(context, "HUD ERROR: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    }
}
