/*
 * Builds short uppercase status lines for an engineering deck. A composable polls Wi-Fi, Bluetooth
 * and RAM every five seconds and looks up the chosen icon pack's display name off the main thread,
 * then bundles both into a DeckLiveStatus. getSummary picks a line by section key, mixing
 * preference values with that live status. Callers therefore need the status from
 * rememberDeckLiveStatus before asking for summaries.
 */
package com.welbebex.launcher.ui.screens.engineering

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.IconPackManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object EngineeringManager {

    @Composable
    fun rememberDeckLiveStatus(prefs: UserPreferences): DeckLiveStatus {
        val context = LocalContext.current
        
        // Real-time hardware poller
        val hardwareStats by produceState(initialValue = "POLLING...", context) {
            // The endless loop runs on IO until the producer is cancelled, which happens when the
            // composable leaves composition or context changes. Cancellation takes effect at
            // delay.
            withContext(Dispatchers.IO) {
                while (true) {
                    val wifi = if (isWifiEnabled(context)) "WIFI" else ""
                    val bt = if (isBtEnabled()) "BT" else ""
                    val net = listOf(wifi, bt).filter { it.isNotBlank() }.joinToString("/")
                    val ram = getRamUsage(context)
                    
                    value = "${if (net.isBlank()) "OFFLINE" else net} | RAM: $ram"
                    delay(5000)
                }
            }
        }

        // Keyed on the selected pack, so a new selection shows "..." until the effect below
        // finishes its lookup.
        var iconPackName by remember(prefs.selectedIconPack) { mutableStateOf("...") }
        LaunchedEffect(prefs.selectedIconPack) {
            iconPackName = withContext(Dispatchers.IO) {
                val packs = IconPackManager.getInstalledPacks(context)
                // Falls back to SYSTEM when no installed pack has the stored package name.
                packs.find { it.packageName == prefs.selectedIconPack }?.name ?: "SYSTEM"
            }
        }

        return DeckLiveStatus(hardwareStats, iconPackName)
    }

    /**
     * INTERFACE and VISUALS share one line, and unknown keys get a default. The whole result is
     * uppercased, so preference values also appear in capitals.
     */
    fun getSummary(key: String, prefs: UserPreferences, status: DeckLiveStatus, obdConnected: Boolean): String {
        return when (key) {
            "INTERFACE", "VISUALS" -> "THEME: ${prefs.selectedTheme} | ICONS: ${status.iconPackName}"
            "APPS" -> "MODE: ${prefs.appListViewMode} | HIDDEN: ${prefs.hiddenApps.size}"
            "DATA" -> "SNAPSHOTS: ${prefs.savedPresets.size} | JSON READY"
            "HARDWARE" -> "HAPTIC: ${prefs.hapticStrength} | ${status.hardwareStats}"
            "VEHICLE" -> "OBD: ${if (obdConnected) "CONNECTED" else "DISCONNECTED"} | FUEL: ${"%.2f".format(prefs.fuelPricePerLiter)}"
            "TERMINAL" -> "VERSION: 3.2.3 | SYSTEM ONLINE"
            "SIDEBAR" -> "POSITION: ${prefs.sidebarPosition} | AUTO-HIDE: ${if (prefs.sidebarCollapsible) "ON" else "OFF"}"
            else -> "SYSTEM STATUS NORMAL"
        }.uppercase()
    }

    /**
     * A missing service or any exception reads as off.
     */
    private fun isWifiEnabled(context: Context): Boolean = try {
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.isWifiEnabled == true
    } catch (_: Exception) { false }

    private fun isBtEnabled() = try { BluetoothAdapter.getDefaultAdapter()?.isEnabled == true } catch (_: Exception) { false }

    private fun getRamUsage(context: Context): String = try {
        val mi = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(mi)
        // With 8 GB total and 2 GB available, used is 6 GB and 6*100/8 gives "75%". Multiplying
        // before dividing keeps integer precision, and a zero total throws into the "??%"
        // fallback.
        val used = mi.totalMem - mi.availMem
        "${(used * 100 / mi.totalMem)}%"
    } catch (_: Exception) { "??%" }
}
