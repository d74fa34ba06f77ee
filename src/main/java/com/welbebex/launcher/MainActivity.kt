/*
 * Starts the launcher: onCreate loads saved language and theme preferences and starts the widget
 * host. It registers a Bluetooth connect/disconnect receiver and sets up a Compose tree that
 * tracks battery, weather and drive-mode state to build the theme. A delayed effect then starts
 * the Wear bridge, orientation watching and a half-hourly weather refresh. Two activity-level
 * flags for the app list and drive-mode screens are shared between the composition and
 * onNewIntent, so intents arriving later can reset or change what is shown. onDestroy stops the
 * services and receivers that startup began.
 */
package com.welbebex.launcher

import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.BluetoothParkReceiver
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.services.IconPackManager
import com.welbebex.launcher.services.SharedLocationHandler
import com.welbebex.launcher.services.WearBridgeServer
import com.welbebex.launcher.services.WearCommand
import com.welbebex.launcher.services.WearRemoteController
import com.welbebex.launcher.services.WeatherLocationProvider
import com.welbebex.launcher.services.WidgetHostManager
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.services.obd.TripManager
import com.welbebex.launcher.ui.screens.clearAppIconCache
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexThemeType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * PUNTO DE ENTRADA
 */
class MainActivity : ComponentActivity() {
    /**
     * Null until onCreate creates it; onDestroy unregisters it only if it was set.
     */
    private var btParkReceiver: BluetoothParkReceiver? = null
    
    /**
     * Kept as activity fields rather than remembered inside the composition so onNewIntent, which
     * runs outside Compose, can write them and MainActivityContent sees the change.
     */
    private val showAppListState = mutableStateOf(false)
    private val showDriveModeState = mutableStateOf(false)
    
    /**
     * ACTION_MAIN hides both overlays and turns drive mode off, returning to the plain home
     * screen; ACTION_SEND hands shared content to SharedLocationHandler; any other action is
     * ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        when (intent.action) {
            Intent.ACTION_MAIN -> {
                showAppListState.value = false
                showDriveModeState.value = false
                DriveModeManager.disable()
            }
            Intent.ACTION_SEND -> {
                SharedLocationHandler.handleIntent(this, intent)
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        // Verificación de firma
        val isAuthorized = com.welbebex.launcher.util.SecurityUtils.verifySignature(this)
        
        // Initialize UserPreferences
        val prefsInstance = UserPreferences.getInstance(this)
        
        // Initialize WelbebexStrings with saved language
        WelbebexStrings.setLanguage(prefsInstance.appLanguage)

        // Initialize Theme Mode
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // setApplicationNightMode needs API 31 (S), hence the version check; any exception is
            // swallowed so startup continues with the default mode.
            try {
                val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as android.app.UiModeManager
                // themeMode 1 means light, 2 means dark, and any other value follows the system;
                // the same mapping is repeated below for isDarkTheme.
                val mode = when (prefsInstance.themeMode) {
                    1 -> android.app.UiModeManager.MODE_NIGHT_NO    // Light
                    2 -> android.app.UiModeManager.MODE_NIGHT_YES   // Dark
                    else -> android.app.UiModeManager.MODE_NIGHT_AUTO // System
                }
                uiModeManager.setApplicationNightMode(mode)
            } catch (e: Exception) {
                // Ignore
            }
        }
        
        // Initialize Widget Manager
        val widgetManager = WidgetHostManager.getInstance(this)
        // Paired with stopListening in onDestroy.
        widgetManager.startListening()
        
        // Handle initial Intent (if launched via link)
        if (intent?.action == Intent.ACTION_SEND) {
            // Only the launching intent is handled here; intents delivered while the activity
            // already exists go through onNewIntent.
            SharedLocationHandler.handleIntent(this, intent)
        }
        
        // Register Bluetooth receiver
        btParkReceiver = BluetoothParkReceiver()
        // The Bluetooth ACL actions are written as literal strings; they match the framework's ACL
        // connected and disconnected broadcast actions.
        val filter = android.content.IntentFilter().apply {
            addAction("android.bluetooth.device.action.ACL_CONNECTED")
            addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
        }
        // Stays registered for the activity's whole life and is removed in onDestroy.
        registerReceiver(btParkReceiver, filter)

        setContent {
            val prefs = remember { UserPreferences.getInstance(this@MainActivity) }
            // collectAsState makes the theme recompose whenever the weather flow emits.
            val weatherState = WeatherLocationProvider.weatherData.collectAsState()
            val driveModeState = DriveModeManager.isDriveMode().collectAsState()
            
            val showAppList = showAppListState
            val showDriveMode = showDriveModeState
            
            // Global System Panels States
            val showEngineeringPanel = remember { mutableStateOf(false) }
            val engineeringInitialSection = remember { mutableStateOf("INTERFACE") }
            // Read once when first composed; later changes to hasSeenTutorial don't reset it
            // because of remember.
            val showTutorial = remember { mutableStateOf(!prefs.hasSeenTutorial) }
            
            // Raw battery level state (used by the theme)
            val batteryLevel = remember { mutableIntStateOf(100) }
            val isCharging = remember { mutableStateOf(false) }
            
            // Battery listener (capture raw level for theme)
            DisposableEffect(Unit) {
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        if (intent == null) return
                        // A missing extra gives -1, which the check below rejects, leaving the
                        // previous value (starting at 100). Example: level 45 with scale 50 gives
                        // 45 * 100 / 50 = 90.
                        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                        if (level >= 0 && scale > 0) {
                            batteryLevel.intValue = level * 100 / scale
                        }
                        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                        // A full battery counts as charging, so both states give true.
                        isCharging.value = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL
                    }
                }
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                // current state at once; onDispose unregisters when this part of the composition
                // is removed.
                registerReceiver(receiver, android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                onDispose { unregisterReceiver(receiver) }
            }

            // Theme & Colors
            val selectedTheme = prefs.selectedTheme
            // Recomputed only when the stored theme name changes; the name is uppercased to match
            // the enum constant, and any name with no matching constant falls back to ORANGE.
            val welbebexTheme = remember(selectedTheme) {
                try {
                    WelbebexThemeType.valueOf(prefs.selectedTheme.uppercase())
                } catch (e: Exception) {
                    WelbebexThemeType.ORANGE
                }
            }
            
            // Dark/Light Mode Logic
            val systemDark = isSystemInDarkTheme()
            val isDarkTheme = when (prefs.themeMode) {
                1 -> false // Light
                2 -> true  // Dark
                else -> systemDark // System Default
            }

            // When the adaptive options are off, the theme gets fixed inputs of 100 for battery
            // and 800 for weather. The value 800 is also used when no weather data has arrived
            // yet.
            WelbebexTheme(
                themeType = welbebexTheme,
                hourlyTheme = prefs.hourlyTheme,
                batteryLevel = if (prefs.batteryAdaptiveTheme) batteryLevel.intValue else 100,
                weatherConditionId = if (prefs.weatherAdaptiveTheme) weatherState.value?.conditionId ?: 800 else 800,
                customColors = Triple(
                    prefs.customPrimaryColor,
                    prefs.customSecondaryColor,
                    prefs.customTertiaryColor
                ),
                typographyStyle = prefs.selectedTypography,
                darkMode = isDarkTheme
            ) {
                // Keep the screen on while drive mode is active
                val keepScreenOn = driveModeState.value
                // Keyed on the drive-mode value: each change disposes the old effect, clearing the
                // flag, then re-adds it only if drive mode is now on.
                DisposableEffect(keepScreenOn) {
                    if (keepScreenOn) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                    onDispose { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
                }

                // Icon pack
                LaunchedEffect(Unit) {
                    // Runs once when this composition is first entered, using the icon pack saved
                    // in preferences.
                    IconPackManager.init(this@MainActivity, prefs.selectedIconPack)
                }

                // Device services
                LaunchedEffect(Unit) {
                    // Starts are staggered: the Wear server starts after 1 s, and orientation
                    // watching and the first weather update start after a further 2 s (about 3 s
                    // in total).
                    delay(1000)
                    WearBridgeServer.start(this)

                    // Escuchar comandos de Wear
                    launch {
                        // collect suspends indefinitely, so it runs in a child coroutine to let
                        // the rest of this block continue.
                        WearRemoteController.commands.collect { command ->
                            if (command is WearCommand.OpenLauncher) {
                                // Only OpenLauncher is acted on here; other Wear commands pass
                                // through unhandled.
                                showAppList.value = true
                            }
                        }
                    }

                    // Conectar manager de modo conducción
                    delay(2000)
                    DriveModeManager.startOrientationWatch(this@MainActivity)
                    WeatherLocationProvider.updateLocation(this@MainActivity)

                    // Refresco periódico de clima (cada 30 minutos)
                    launch {
                        // 1_800_000 ms is 30 minutes. The loop is a child of the effect's scope,
                        // so it is cancelled when the effect leaves the composition.
                        while (true) {
                            delay(1_800_000)
                            WeatherLocationProvider.updateLocation(this@MainActivity)
                        }
                    }
                }

                // isAuthorized was computed once in onCreate and is passed down unchanged.
                MainActivityContent(
                    isAuthorized = isAuthorized,
                    showAppList = showAppList,
                    showDriveMode = showDriveMode,
                    isDriveMode = driveModeState,
                    prefs = prefs,
                    context = this@MainActivity,
                    showEngineeringPanel = showEngineeringPanel,
                    engineeringInitialSection = engineeringInitialSection,
                    showTutorial = showTutorial
                )
            }
        }
    }

    
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only TRIM_MEMORY_MODERATE and the more severe levels above it clear the icon cache;
        // milder trim levels keep it.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            clearAppIconCache()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        btParkReceiver?.let {
            // Exceptions from unregistering, such as when the receiver is not registered, are
            // ignored so the rest of the teardown still runs.
            try { unregisterReceiver(it) } catch (_: Exception) {}
        }
        // Stops what startup began: the widget host, Wear server, OBD and trip work, and
        // orientation watching.
        WidgetHostManager.getInstance(this).stopListening()
        WearBridgeServer.stop()
        OBDManager.getInstance().cancel()
        TripManager.getInstance(this).cancel()
        DriveModeManager.stopOrientationWatch()
    }
}
