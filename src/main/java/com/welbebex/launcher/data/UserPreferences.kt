/*
 * Keeps every launcher setting as a property of one process-wide object, each delegated to pref(),
 * which loads the value from SharedPreferences once, at construction, into a Compose state. After
 * that, reads come only from that state, and each write replaces it and queues a save to disk. The
 * public update and toggle methods never change a collection in place. They build a new list, set
 * or map and assign it, which goes through the delegate's setValue. The private top-level
 * functions at the end turn collections, routes and contacts into JSON text and back. A stored
 * value that fails to decode falls back to its default.
 */
package com.welbebex.launcher.data

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import org.json.JSONArray
import org.json.JSONObject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The launcher's settings, kept in the "welbebex_prefs" SharedPreferences file (the theme keys and
 * defaults are the ones ThemePrefs migrates from). Every value is held as Compose state, so a
 * composable that reads one recomposes when it changes; each write sets the state and persists.
 * Lists, sets and maps are stored as JSON text.
 */
class UserPreferences private constructor(context: Context) {

    /**
     * Double-checked locking: the unsynchronised read serves calls after the first, and the second
     * read inside synchronized stops two threads that race on the first call from each building an
     * instance.
     */
    companion object {
        @Volatile private var instance: UserPreferences? = null

        /**
         * Only the first call's context is used. Later calls ignore their argument and return the
         * same object.
         */
        fun getInstance(context: Context): UserPreferences =
            instance ?: synchronized(this) {
                // The application context is kept, not the caller's, so the long-lived singleton
                // does not hold on to an activity.
                instance ?: UserPreferences(context.applicationContext).also { instance = it }
            }
    }

    /**
     * Must stay declared above the delegated properties. Each pref() delegate reads sp when it is
     * created, and Kotlin runs property initialisers in declaration order, so moving this line
     * lower would leave sp null during those reads.
     */
    private val sp = context.getSharedPreferences("welbebex_prefs", Context.MODE_PRIVATE)

    // General & theme
    var appLanguage          by pref("app_language", "TR");                                private set
    /** 1 light, 2 dark, anything else follows the system. */
    var themeMode            by pref("theme_mode", 0);                                     private set
    /**
     * Unlike its neighbours, this property's setter is public, so callers assign it directly
     * instead of through an update method.
     */
    var hasSeenTutorial      by pref("has_seen_tutorial", false)
    var selectedTheme        by pref("selected_theme", "PORTAL");                          private set
    var hourlyTheme          by pref("hourly_theme", false);                               private set
    var batteryAdaptiveTheme by pref("battery_adaptive_theme", false);                     private set
    var weatherAdaptiveTheme by pref("weather_adaptive_theme", true);                      private set
    /** Current-weather endpoint (lat, lon, appid, units; condition ids as WEATHER_AUTO reads them). */
    var weatherServiceUrl    by pref("weather_service_url", "https://api.openweathermap.org/data/2.5/weather"); private set
    /** Blank means no weather requests. */
    var weatherApiKey        by pref("weather_api_key", "");                               private set
    var customPrimaryColor   by pref("custom_primary", "#FF9900");                         private set
    var customSecondaryColor by pref("custom_secondary", "#CC6600");                       private set
    var customTertiaryColor  by pref("custom_tertiary", "#99CCFF");                        private set
    var selectedTypography   by pref("selected_typography", "SYSTEM");                     private set
    var selectedIconPack     by pref("selected_icon_pack", "");                            private set
    var cleanMode            by pref("clean_mode", true);                                  private set
    var colorMorphMode       by pref("color_morph_mode", "GRADIENT");                      private set
    var globalCardOpacity    by pref("global_card_opacity", 0.77618116f);                  private set
    var cardCornerRadius     by pref("card_corner_radius", 11);                            private set
    var gridCellSizeDp       by pref("grid_cell_size", 44);                                private set
    /** Blank means no background image. */
    var homeBackgroundUri    by pref("home_bg_uri", "");                                   private set
    var headerTitle          by pref("header_title", "HERMES");                            private set
    var headerSubtitle       by pref("header_subtitle", "WELBEBEX LAUNCHER V2.1");         private set
    var paymentAppPackage    by pref("payment_app_package", "com.garanti.cepsumesi");      private set
    /** OFF, LIGHT, MEDIUM or STRONG. */
    var hapticStrength       by pref("haptic_strength", "MEDIUM");                         private set
    /**
     * Decoded with stringList and written with jsonText. Text that is not a JSON array leaves the
     * seven-entry default in place.
     */
    var engineeringPriorityList by pref("engineering_priority", listOf("INTERFACE", "SIDEBAR", "VEHICLE", "APPS", "HARDWARE", "DATA", "TERMINAL"), ::stringList, ::jsonText); private set
    var appListViewMode      by pref("app_list_view_mode", "LIST");                        private set
    /**
     * Stored as a JSON array. Decoding through toSet drops any repeated package names.
     */
    var hiddenApps           by pref("hidden_apps", emptySet<String>(), { stringList(it).toSet() }, ::jsonText); private set
    /** Saved layouts by name, each the layout as JSON text. */
    var savedPresets         by pref("layout_presets", emptyMap<String, String>(), { stringMap(JSONObject(it)) }, ::jsonText); private set
    /** Department id to colour hex. */
    var deptCardColors       by pref("dept_card_colors", emptyMap<String, String>(), { stringMap(JSONObject(it)) }, ::jsonText); private set

    /**
     * Each of these one-line setters writes to disk on every call, even when the new value equals
     * the current one.
     */
    fun updateSelectedTheme(v: String) { selectedTheme = v }
    fun toggleHourlyTheme(v: Boolean) { hourlyTheme = v }
    fun toggleCleanMode(v: Boolean) { cleanMode = v }
    fun updatePaymentApp(v: String) { paymentAppPackage = v }
    fun updateHapticStrength(v: String) { hapticStrength = v }
    /**
     * toList copies the argument, so a MutableList the caller changes later does not alter the
     * stored state without a save.
     */
    fun updateEngineeringPriority(v: List<String>) { engineeringPriorityList = v.toList() }
    /**
     * Map plus returns a new map, and an existing id is overwritten. For example, with
     * {"a":"#111"}, setDeptCardColor("a", "#222") stores {"a":"#222"}.
     */
    fun setDeptCardColor(id: String, hex: String) { deptCardColors = deptCardColors + (id to hex) }
    /**
     * Clearing an id that is not present leaves the map unchanged but still rewrites it.
     */
    fun clearDeptCardColor(id: String) { deptCardColors = deptCardColors - id }
    fun updateAppLanguage(v: String) { appLanguage = v }
    fun updateThemeMode(v: Int) { themeMode = v }
    fun toggleBatteryAdaptiveTheme(v: Boolean) { batteryAdaptiveTheme = v }
    fun toggleWeatherAdaptiveTheme(v: Boolean) { weatherAdaptiveTheme = v }
    fun updateCustomPrimaryColor(v: String) { customPrimaryColor = v }
    fun updateCustomSecondaryColor(v: String) { customSecondaryColor = v }
    fun updateCustomTertiaryColor(v: String) { customTertiaryColor = v }
    fun updateSelectedTypography(v: String) { selectedTypography = v }
    fun updateHomeBackgroundUri(v: String) { homeBackgroundUri = v }
    fun updateAppListViewMode(v: String) { appListViewMode = v }
    /**
     * Set semantics: hiding an app that is already hidden, or showing one that is not hidden,
     * changes nothing but still saves.
     */
    fun toggleHiddenApp(pkg: String, hidden: Boolean) { hiddenApps = if (hidden) hiddenApps + pkg else hiddenApps - pkg }
    /**
     * A preset with an existing name replaces that preset's JSON.
     */
    fun saveLayoutPreset(name: String, json: String) { savedPresets = savedPresets + (name to json) }

    // Sidebar
    /** "LEFT" or "RIGHT". */
    var sidebarPosition          by pref("sidebar_position", "LEFT");                      private set
    var sidebarWidthDp           by pref("sidebar_width_dp", 80);                          private set
    var sidebarInnerCornerRadius by pref("sidebar_inner_corner_radius", 8);                private set
    var sidebarOuterCornerRadius by pref("sidebar_outer_corner_radius", 8);                private set
    var isSidebarVisible         by pref("sidebar_visible", true);                         private set
    var sidebarCollapsible       by pref("sidebar_collapsible", false);                    private set
    /** Milliseconds. */
    var sidebarAutoHideDelay     by pref("sidebar_auto_hide_delay", 5000);                 private set
    /** "TEMP" or "PERM". */
    var sidebarHiddenRestoreBehavior by pref("sidebar_hidden_restore_behavior", "TEMP");   private set
    var sidebarPeekVisible       by pref("sidebar_peek_visible", true);                    private set
    var sidebarLogoUri           by pref("sidebar_logo_uri", "");                          private set
    /** Standard button keys, "APP:<package>" shortcuts and "SYS:" controls, in the order added. */
    var sidebarWidgets           by pref("sidebar_widgets", setOf("APPS", "FILES", "SEARCH", "PAYMENT", "NAV", "SETTINGS"), { stringList(it).toSet() }, ::jsonText); private set
    /** Widget key to gesture ("UP"/"DOWN") to package name. */
    var sidebarSwipeActions      by pref("sidebar_swipe_actions", emptyMap<String, Map<String, String>>(), { o -> JSONObject(o).let { j -> j.keys().asSequence().associateWith { stringMap(j.getJSONObject(it)) } } }, ::jsonText); private set

    fun updateSidebarPosition(v: String) { sidebarPosition = v }
    fun updateSidebarWidth(v: Int) { sidebarWidthDp = v }
    fun updateSidebarInnerCornerRadius(v: Int) { sidebarInnerCornerRadius = v }
    fun updateSidebarOuterCornerRadius(v: Int) { sidebarOuterCornerRadius = v }
    fun toggleSidebarVisibility(v: Boolean) { isSidebarVisible = v }
    fun toggleSidebarCollapsible(v: Boolean) { sidebarCollapsible = v }
    fun updateSidebarAutoHideDelay(v: Int) { sidebarAutoHideDelay = v }
    fun updateSidebarHiddenRestoreBehavior(v: String) { sidebarHiddenRestoreBehavior = v }
    fun toggleSidebarPeekVisible(v: Boolean) { sidebarPeekVisible = v }
    fun updateSidebarLogoUri(v: String) { sidebarLogoUri = v }
    /**
     * Kotlin's set plus and minus keep insertion order, and the JSON array keeps it too. So
     * turning a key off and on again moves it to the end of the saved order.
     */
    fun toggleSidebarWidget(key: String, enabled: Boolean) { sidebarWidgets = if (enabled) sidebarWidgets + key else sidebarWidgets - key }
    /** A blank package clears the gesture, which is how the button edit dialog clears one. */
    fun updateSidebarSwipeAction(key: String, gesture: String, pkg: String) {
        // A widget key with no saved gestures starts from an empty map.
        val actions = sidebarSwipeActions[key].orEmpty()
        // Clearing the last gesture leaves the key mapped to an empty map. For example, with
        // {"NAV":{"UP":"p"}}, calling ("NAV", "UP", "") stores {"NAV":{}}.
        sidebarSwipeActions = sidebarSwipeActions + (key to if (pkg.isBlank()) actions - gesture else actions + (gesture to pkg))
    }

    // Drive
    var driveModeEnabled         by pref("drive_mode_enabled", false);                     private set
    var driveModeAutoOrientation by pref("drive_mode_auto_orientation", false);            private set
    var driveModeAutoBluetooth   by pref("drive_mode_auto_bluetooth", false);              private set
    var driveModeKeepScreenOn    by pref("drive_mode_keep_screen_on", true);               private set
    /** "SPEED" puts the speed panel on the left. */
    var driveLeftPanel           by pref("drive_left_panel", "SPEED");                     private set
    var driveSplitRatio          by pref("drive_split_ratio", 0.6f);                       private set
    var driveMapBehindSpeed      by pref("drive_map_behind_speed", true);                  private set
    var driveMapOpacity          by pref("drive_map_opacity", 0.4f);                       private set
    var speedFontScale           by pref("speed_font_scale", 1.0f);                        private set
    var navDistanceFontScale     by pref("nav_distance_font_scale", 1.0f);                 private set
    var navInstructionFontScale  by pref("nav_instruction_font_scale", 1.0f);              private set
    // Overlay positions as fractions of the map panel's width and height.
    var driveSpeedOffsetX        by pref("drive_speed_offset_x", 0.5f);                    private set
    var driveSpeedOffsetY        by pref("drive_speed_offset_y", 0.45f);                   private set
    var driveNavOffsetX          by pref("drive_nav_offset_x", 0.5f);                      private set
    var driveNavOffsetY          by pref("drive_nav_offset_y", 0.30f);                     private set
    var driveAddressOffsetX      by pref("drive_address_offset_x", 0.5f);                  private set
    var driveAddressOffsetY      by pref("drive_address_offset_y", 0.78f);                 private set
    var driveAddressVisible      by pref("drive_address_visible", true);                   private set
    var obdBluetoothDevice       by pref("obd_bluetooth_device", "");                      private set
    var obdBluetoothDeviceName   by pref("obd_bluetooth_device_name", "");                 private set
    /** Blank means any device's disconnect logs the parking place. */
    var parkingBluetoothDevice   by pref("parking_bluetooth_device", "");                  private set
    var parkingBluetoothDeviceName by pref("parking_bluetooth_device_name", "");           private set
    var bluetoothParkingEnabled  by pref("bluetooth_parking_enabled", false);              private set
    /**
     * Routes are saved as an array of objects built by routeJson and read back by routesFrom. If
     * any element lacks a field, the whole list decodes to empty.
     */
    var savedNavRoutes           by pref("saved_nav_routes", emptyList<NavRoute>(), ::routesFrom, { jsonText(it.map(::routeJson)) }); private set
    /** TL per litre. */
    var fuelPricePerLiter        by pref("fuel_price_per_liter", 42.5f);                   private set

    fun toggleDriveModeEnabled(v: Boolean) { driveModeEnabled = v }
    fun toggleDriveModeAutoOrientation(v: Boolean) { driveModeAutoOrientation = v }
    fun toggleDriveModeAutoBluetooth(v: Boolean) { driveModeAutoBluetooth = v }
    fun toggleDriveModeKeepScreenOn(v: Boolean) { driveModeKeepScreenOn = v }
    fun updateDriveLeftPanel(v: String) { driveLeftPanel = v }
    fun toggleDriveMapBehindSpeed(v: Boolean) { driveMapBehindSpeed = v }
    fun updateDriveMapOpacity(v: Float) { driveMapOpacity = v }
    fun updateSpeedFontScale(v: Float) { speedFontScale = v }
    fun updateNavDistanceFontScale(v: Float) { navDistanceFontScale = v }
    /**
     * These paired setters make two separate writes, so each coordinate's state and save happen
     * one after the other.
     */
    fun saveDriveSpeedOffset(x: Float, y: Float) { driveSpeedOffsetX = x; driveSpeedOffsetY = y }
    fun saveDriveNavOffset(x: Float, y: Float) { driveNavOffsetX = x; driveNavOffsetY = y }
    fun saveDriveAddressOffset(x: Float, y: Float) { driveAddressOffsetX = x; driveAddressOffsetY = y }
    /**
     * Address and display name go to separate keys and are always replaced together here.
     */
    fun updateObdBluetoothDevice(address: String, name: String) { obdBluetoothDevice = address; obdBluetoothDeviceName = name }
    fun updateParkingBluetoothDevice(address: String, name: String) { parkingBluetoothDevice = address; parkingBluetoothDeviceName = name }
    fun toggleBluetoothParking(v: Boolean) { bluetoothParkingEnabled = v }
    /** A route replaces any saved route of the same name. */
    fun saveNavRoute(route: NavRoute) { savedNavRoutes = savedNavRoutes.filter { it.name != route.name } + route }
    /**
     * List minus removes only the first route equal to the argument. Data-class equality includes
     * lastUpdated, so a route rebuilt with a different timestamp is not removed.
     */
    fun removeNavRoute(route: NavRoute) { savedNavRoutes = savedNavRoutes - route }
    /** The parking place is the one auto-parking route, replaced on each save. */
    fun updateParkingLocation(address: String, lat: Double, lon: Double) = saveNavRoute(NavRoute("PARKING", address, lat, lon, isAutoParking = true))

    // Fast dial
    var fastDialContacts by pref("fast_dial_contacts", emptyList<FastDialContact>(), ::contactsFrom, { jsonText(it.map(::contactJson)) }); private set

    /**
     * Duplicates are not checked, so adding the same contact twice lists it twice.
     */
    fun addFastDialContact(contact: FastDialContact) { fastDialContacts = fastDialContacts + contact }
    /**
     * Only the first equal contact is removed.
     */
    fun removeFastDialContact(contact: FastDialContact) { fastDialContacts = fastDialContacts - contact }

    /**
     * One stored value as Compose state. Plain values use the typed getters; decode/encode carry
     * JSON-kept values, and stored text that does not parse gives the default.
     */
    private fun <T> pref(key: String, default: T, decode: ((String) -> T)? = null, encode: ((T) -> String)? = null) =
        object : ReadWriteProperty<Any?, T> {
            // Without decode, the default must be a Boolean, Int, Float or String. Any other type
            // reaches the String cast and throws when the delegate is created.
            @Suppress("UNCHECKED_CAST")
            private val state = mutableStateOf(
                if (decode != null) sp.getString(key, null)?.let { runCatching { decode(it) }.getOrNull() } ?: default
                else when (default) {
                    is Boolean -> sp.getBoolean(key, default)
                    is Int -> sp.getInt(key, default)
                    is Float -> sp.getFloat(key, default)
                    else -> sp.getString(key, default as String)
                } as T
            )

            // Reading the state's value here is what lets Compose track the property and recompose
            // on change.
            override fun getValue(thisRef: Any?, property: KProperty<*>): T = state.value

            // The in-memory state changes before the disk write is queued, so readers see the new
            // value at once.
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
                state.value = value
                // A fresh editor per write. Each call commits only this one key.
                val e = sp.edit()
                when {
                    // encode is checked first, so values kept as JSON are always saved as strings,
                    // whatever their runtime type.
                    encode != null -> e.putString(key, encode(value))
                    value is Boolean -> e.putBoolean(key, value)
                    value is Int -> e.putInt(key, value)
                    value is Float -> e.putFloat(key, value)
                    else -> e.putString(key, value as String)
                }
                // apply updates SharedPreferences' in-memory copy at once and writes to disk in
                // the background without reporting failure.
                e.apply()
            }
        }
}

/**
 * A map becomes a JSON object. Any other value is cast to a collection and becomes a JSON array,
 * so passing something else throws ClassCastException.
 */
private fun jsonText(value: Any): String = when (value) {
    is Map<*, *> -> JSONObject(value).toString()
    else -> JSONArray(value as Collection<*>).toString()
}

/**
 * Throws on text that is not a JSON array. pref() catches this through runCatching and falls back
 * to the default.
 */
private fun stringList(json: String): List<String> = JSONArray(json).let { a -> List(a.length()) { a.getString(it) } }

/**
 * Each key of the object maps to its value as read by getString.
 */
private fun stringMap(o: JSONObject): Map<String, String> = o.keys().asSequence().associateWith { o.getString(it) }

/**
 * Every element must be a JSON object, or getJSONObject throws and the caller's decode fails.
 */
private fun objects(json: String): List<JSONObject> = JSONArray(json).let { a -> List(a.length()) { a.getJSONObject(it) } }

/**
 * The key names here must match those routesFrom reads, or saved routes will no longer decode.
 */
private fun routeJson(r: NavRoute) = JSONObject().put("name", r.name).put("address", r.address).put("latitude", r.latitude)
    .put("longitude", r.longitude).put("lastUpdated", r.lastUpdated).put("isAutoParking", r.isAutoParking)

/**
 * All six fields are required, and the types are read by getDouble, getLong and getBoolean.
 */
private fun routesFrom(json: String) = objects(json).map {
    NavRoute(it.getString("name"), it.getString("address"), it.getDouble("latitude"), it.getDouble("longitude"),
        it.getLong("lastUpdated"), it.getBoolean("isAutoParking"))
}

/**
 * With org.json, putting a null value removes the key, so a contact without a photo is saved with
 * no photoUri entry.
 */
private fun contactJson(c: FastDialContact) = JSONObject().put("name", c.name).put("phoneNumber", c.phoneNumber)
    .put("photoUri", c.photoUri).put("callType", c.callType)

/**
 * isNull is true both for a missing key and for a JSON null, so a contact saved without a photo
 * reads back with photoUri null.
 */
private fun contactsFrom(json: String) = objects(json).map {
    FastDialContact(it.getString("name"), it.getString("phoneNumber"), if (it.isNull("photoUri")) null else it.getString("photoUri"),
        it.getString("callType"))
}
