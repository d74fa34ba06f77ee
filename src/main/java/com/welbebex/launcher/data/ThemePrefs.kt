/*
 * Keeps the launcher's theme settings in a Preferences DataStore and mirrors them into Compose
 * snapshot state, so UI that reads a field recomposes when it changes. On construction a collector
 * on an IO scope copies every stored value, or its default, into the fields. Setters run their
 * state writes and key writes together inside an asynchronous DataStore edit, and the collector
 * then re-reads the result. migrateFromSharedPrefs seeds the store from the older
 * SharedPreferences file, but only while no theme key is stored yet.
 */
package com.welbebex.launcher.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * A top-level delegate on Context yields one store per process for this file name, so every
 * ThemePrefs instance reads and writes the same data.
 */
private val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "theme_prefs")

class ThemePrefs(context: Context) {

    private val ds: DataStore<Preferences> = context.applicationContext.themeDataStore
    // SupervisorJob keeps one failed child, such as an edit, from cancelling the collector started
    // in init or any other pending edit.
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Key names match the legacy SharedPreferences names read in migrateFromSharedPrefs, so each
    // value keeps its identity across the move.
    companion object {
        val SELECTED_THEME        = stringPreferencesKey("selected_theme")
        val CUSTOM_PRIMARY        = stringPreferencesKey("custom_primary")
        val CUSTOM_SECONDARY      = stringPreferencesKey("custom_secondary")
        val CUSTOM_TERTIARY       = stringPreferencesKey("custom_tertiary")
        val SELECTED_TYPOGRAPHY   = stringPreferencesKey("selected_typography")
        val CLEAN_MODE            = booleanPreferencesKey("clean_mode")
        val HOURLY_THEME          = booleanPreferencesKey("hourly_theme")
        val BATTERY_ADAPTIVE      = booleanPreferencesKey("battery_adaptive_theme")
        val WEATHER_ADAPTIVE      = booleanPreferencesKey("weather_adaptive_theme")
        val COLOR_MORPH_MODE      = stringPreferencesKey("color_morph_mode")
        val GLOBAL_CARD_OPACITY   = floatPreferencesKey("global_card_opacity")
        val HOME_BG_URI           = stringPreferencesKey("home_bg_uri")
        val CARD_CORNER_RADIUS    = intPreferencesKey("card_corner_radius")
        val GRID_CELL_SIZE_DP     = intPreferencesKey("grid_cell_size")
    }

    // These defaults are repeated in init and in migrateFromSharedPrefs, so changing one means
    // changing all three. They are what the UI sees before the first DataStore emission arrives.
    var selectedTheme        by mutableStateOf("PORTAL");          private set
    var customPrimaryColor   by mutableStateOf("#FF9900");         private set
    var customSecondaryColor by mutableStateOf("#CC6600");         private set
    var customTertiaryColor  by mutableStateOf("#99CCFF");         private set
    var selectedTypography   by mutableStateOf("SYSTEM");          private set
    var cleanMode            by mutableStateOf(true);              private set
    var hourlyTheme          by mutableStateOf(false);             private set
    var batteryAdaptiveTheme by mutableStateOf(false);             private set
    var weatherAdaptiveTheme by mutableStateOf(true);              private set
    var colorMorphMode       by mutableStateOf("GRADIENT");        private set
    // No range is enforced here or in updateGlobalCardOpacity; the stored float is used as given.
    var globalCardOpacity    by mutableFloatStateOf(0.77618116f);  private set
    var homeBackgroundUri    by mutableStateOf("");                private set
    var cardCornerRadius     by mutableIntStateOf(11);             private set
    var gridCellSizeDp       by mutableIntStateOf(44);             private set

    init {
        // Read errors fall back to empty preferences, i.e. the defaults below.
        ds.data
            .catch { emit(emptyPreferences()) }
            .map { p ->
                selectedTheme        = p[SELECTED_THEME]        ?: "PORTAL"
                // Each emission rewrites every field, so a key absent from the file sends its
                // field back to the default instead of keeping the previous value.
                customPrimaryColor   = p[CUSTOM_PRIMARY]        ?: "#FF9900"
                customSecondaryColor = p[CUSTOM_SECONDARY]      ?: "#CC6600"
                customTertiaryColor  = p[CUSTOM_TERTIARY]       ?: "#99CCFF"
                selectedTypography   = p[SELECTED_TYPOGRAPHY]   ?: "SYSTEM"
                cleanMode            = p[CLEAN_MODE]            ?: true
                hourlyTheme          = p[HOURLY_THEME]          ?: false
                batteryAdaptiveTheme = p[BATTERY_ADAPTIVE]      ?: false
                weatherAdaptiveTheme = p[WEATHER_ADAPTIVE]      ?: true
                colorMorphMode       = p[COLOR_MORPH_MODE]      ?: "GRADIENT"
                globalCardOpacity    = p[GLOBAL_CARD_OPACITY]   ?: 0.77618116f
                homeBackgroundUri    = p[HOME_BG_URI]           ?: ""
                cardCornerRadius     = p[CARD_CORNER_RADIUS]    ?: 11
                gridCellSizeDp       = p[GRID_CELL_SIZE_DP]     ?: 44
            }
            .launchIn(scope)
    }

    // Copies the legacy SharedPreferences values unless the DataStore already holds a theme.
    fun migrateFromSharedPrefs(context: Context) {
        // Only this legacy file is read; its values are copied and the file itself is left in
        // place.
        val sp = context.getSharedPreferences("welbebex_prefs", Context.MODE_PRIVATE)
        scope.launch {
            ds.edit { p ->
                if (!p.contains(SELECTED_THEME)) {
                    // getString is typed as nullable even when given a default, so the Elvis keeps
                    // a null out of the non-null preference.
                    p[SELECTED_THEME]      = sp.getString("selected_theme", "PORTAL") ?: "PORTAL"
                    p[CUSTOM_PRIMARY]      = sp.getString("custom_primary", "#FF9900") ?: "#FF9900"
                    p[CUSTOM_SECONDARY]    = sp.getString("custom_secondary", "#CC6600") ?: "#CC6600"
                    p[CUSTOM_TERTIARY]     = sp.getString("custom_tertiary", "#99CCFF") ?: "#99CCFF"
                    p[SELECTED_TYPOGRAPHY] = sp.getString("selected_typography", "SYSTEM") ?: "SYSTEM"
                    p[CLEAN_MODE]          = sp.getBoolean("clean_mode", true)
                    p[HOURLY_THEME]        = sp.getBoolean("hourly_theme", false)
                    p[BATTERY_ADAPTIVE]    = sp.getBoolean("battery_adaptive_theme", false)
                    p[WEATHER_ADAPTIVE]    = sp.getBoolean("weather_adaptive_theme", true)
                    p[COLOR_MORPH_MODE]    = sp.getString("color_morph_mode", "GRADIENT") ?: "GRADIENT"
                    p[GLOBAL_CARD_OPACITY] = sp.getFloat("global_card_opacity", 0.77618116f)
                    p[HOME_BG_URI]         = sp.getString("home_bg_uri", "") ?: ""
                    p[CARD_CORNER_RADIUS]  = sp.getInt("card_corner_radius", 11)
                    p[GRID_CELL_SIZE_DP]   = sp.getInt("grid_cell_size", 44)
                }
            }
        }
    }

    // The field assignment runs inside the edit on the IO scope, not on the caller's thread, so
    // the new value shows up only after the coroutine runs.
    fun updateSelectedTheme(v: String)        = update { selectedTheme = v;        it[SELECTED_THEME] = v }
    // Saving custom colours also switches the theme to CUSTOM, in the same edit. Every field and
    // key changes in one transaction, so no emission carries the new colours with the old theme
    // name.
    fun updateCustomColors(p: String, s: String, t: String) = update {
        customPrimaryColor = p; customSecondaryColor = s; customTertiaryColor = t
        selectedTheme = "CUSTOM"
        it[CUSTOM_PRIMARY] = p; it[CUSTOM_SECONDARY] = s; it[CUSTOM_TERTIARY] = t
        it[SELECTED_THEME] = "CUSTOM"
    }
    fun updateSelectedTypography(v: String)   = update { selectedTypography = v;   it[SELECTED_TYPOGRAPHY] = v }
    fun toggleCleanMode(v: Boolean)           = update { cleanMode = v;            it[CLEAN_MODE] = v }
    fun toggleHourlyTheme(v: Boolean)         = update { hourlyTheme = v;          it[HOURLY_THEME] = v }
    fun toggleBatteryAdaptiveTheme(v: Boolean)= update { batteryAdaptiveTheme = v; it[BATTERY_ADAPTIVE] = v }
    fun toggleWeatherAdaptiveTheme(v: Boolean)= update { weatherAdaptiveTheme = v; it[WEATHER_ADAPTIVE] = v }
    fun updateColorMorphMode(v: String)       = update { colorMorphMode = v;       it[COLOR_MORPH_MODE] = v }
    // The value is neither clamped nor validated; a value of 1.5f is stored and exposed unchanged.
    fun updateGlobalCardOpacity(v: Float)     = update { globalCardOpacity = v;    it[GLOBAL_CARD_OPACITY] = v }
    fun updateHomeBackgroundUri(v: String)    = update { homeBackgroundUri = v;    it[HOME_BG_URI] = v }
    fun updateCardCornerRadius(v: Int)        = update { cardCornerRadius = v;     it[CARD_CORNER_RADIUS] = v }
    fun updateGridCellSizeDp(v: Int)          = update { gridCellSizeDp = v;       it[GRID_CELL_SIZE_DP] = v }

    // Each call launches its own coroutine and returns at once. DataStore applies the edits one at
    // a time, so the block always sees the latest stored preferences. The order in which edits
    // from separate calls run depends on when their coroutines reach the store.
    private fun update(block: (MutablePreferences) -> Unit) {
        scope.launch { ds.edit { block(it) } }
    }
}
