/*
 * Shows a translucent panel of battery, memory and storage readings that a coroutine refreshes
 * every five seconds while the widget is composed. The loop in SystemStatusWidget writes Compose
 * state. The body turns that state into percentages and colours, then passes them to StatusBar for
 * labelled bars and to StatusIndicator for a compact row of values. Tapping the header, a bar or
 * an indicator calls openSystemSetting, and a long press anywhere on the panel calls onLongPress.
 */
package com.welbebex.launcher.ui.widgets

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlinx.coroutines.delay

/**
 * Context is used on every tick to read system services and on taps to start activities. showRam
 * and showStorage both hide their rows and skip their readings in the loop.
 */
@Composable
fun SystemStatusWidget(
    context: Context,
    modifier: Modifier = Modifier,
    accentColor: Color = WelbebexColors.orange,
    cornerRadius: Dp = 8.dp,
    showRam: Boolean = true,
    showStorage: Boolean = true,
    onLongPress: () -> Unit = {}
) {
    // Live system readings
    var phoneBattery by remember { mutableIntStateOf(0) }
    // True for both charging and full, so a full battery still on the charger shows the charge
    // mark and "CHRG".
    var isCharging by remember { mutableStateOf(false) }
    // Byte counts that stay 0 until the first tick fills them, and stay 0 for any section whose
    // flag is off.
    var totalRam by remember { mutableLongStateOf(0L) }
    var usedRam by remember { mutableLongStateOf(0L) }
    var totalStorage by remember { mutableLongStateOf(0L) }
    var availableStorage by remember { mutableLongStateOf(0L) }

    // Keyed on showRam and showStorage, so the loop starts once per composition entry, starts again
    // with the new flags when either changes, and is cancelled when the widget leaves composition.
    LaunchedEffect(showRam, showStorage) {
        // The loop never exits on its own; the delay at the bottom is the suspension point where
        // cancellation ends it.
        while (true) {
            // Battery
            val batteryStatus: Intent? = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            // A null receiver only returns the current sticky battery intent. If that intent is
            // null, level and status fall back to 0 and -1, which shows 0% and not charging. The
            // level is shown as a percent exactly as read.
            phoneBattery = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
            val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                         status == BatteryManager.BATTERY_STATUS_FULL

            // RAM
            if (showRam) {
                val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memInfo = ActivityManager.MemoryInfo()
                actManager.getMemoryInfo(memInfo)
                totalRam = memInfo.totalMem
                // For example, 8 GiB total with 3 GiB available gives 5 GiB used.
                usedRam = totalRam - memInfo.availMem
            }

            // Storage
            if (showStorage) {
                // When StatFs throws, the earlier storage values are kept. The widget then shows
                // the last good reading, or 0% if no reading ever succeeded.
                try {
                    val stat = StatFs(Environment.getExternalStorageDirectory().path)
                    val blockSize = stat.blockSizeLong
                    val totalBlocks = stat.blockCountLong
                    val availableBlocks = stat.availableBlocksLong

                    // Both factors are Long, so the results are bytes; 31,250,000 blocks of 4096
                    // bytes gives 128,000,000,000.
                    totalStorage = totalBlocks * blockSize
                    availableStorage = availableBlocks * blockSize
                } catch (e: Exception) { }
            }

            delay(5000) // Update internals every 5 seconds
        }
    }

    // Derived values
    val ramPercent = if (totalRam > 0) ((usedRam.toFloat() / totalRam) * 100).toInt() else 0
    // Both percentages truncate toward zero. RAM at 5 of 8 GiB gives 62, and storage with 32 GB
    // free of 128 GB gives 75. The guards return 0 until a total has been read.
    val storagePercent = if (totalStorage > 0) (((totalStorage - availableStorage).toFloat() / totalStorage) * 100).toInt() else 0

    // The thresholds are inclusive: 20 and below is red, 21 to 50 is gold, and 51 and up is green.
    val batteryColor = when {
        phoneBattery <= 20 -> WelbebexColors.red
        phoneBattery <= 50 -> WelbebexColors.gold
        else -> WelbebexColors.green
    }

    // Clip comes before background so the half-transparent fill takes the rounded shape.
    // pointerInput comes before padding, so a long press on the padding also counts.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .background(WelbebexTheme.colors.background.copy(alpha = 0.5f))
            .pointerInput(Unit) { detectTapGestures(onLongPress = { onLongPress() }) }
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Header
        Text(
            text = "SYSTEM DIAGNOSTICS",
            color = accentColor,
            style = WelbebexTypography.labelMedium,
            modifier = Modifier.clickable { openSystemSetting(context, "MAIN") }
        )

        // Battery Status Bar (WELBEBEX Style)
        StatusBar(
            label = if (isCharging) "PRIMARY POWER ⚡" else "PRIMARY POWER",
            value = phoneBattery,
            color = batteryColor,
            modifier = Modifier.clickable { openSystemSetting(context, "BATTERY") }
        )

        // This uses the same flag as the loop, so a hidden section is neither read nor drawn.
        if (showRam) {
            StatusBar(
                label = "MEMORY USAGE",
                value = ramPercent,
                color = WelbebexTheme.colors.secondary,
                modifier = Modifier.clickable { openSystemSetting(context, "RAM") }
            )
        }

        if (showStorage) {
            StatusBar(
                label = "STORAGE SPACE",
                value = storagePercent,
                color = WelbebexTheme.colors.tertiary,
                modifier = Modifier.clickable { openSystemSetting(context, "STORAGE") }
            )
        }

        // Detailed Indicator Grid (Compact)
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Indicators run BAT, RAM, DSK, PWR, with optional ones dropped, and SpaceBetween
            // spreads the rest across the full width.
            StatusIndicator(
                label = "BAT",
                status = "$phoneBattery%",
                color = batteryColor,
                modifier = Modifier.clickable { openSystemSetting(context, "BATTERY") }
            )
            if (showRam) {
                // Dividing by 1024 three times gives GiB with one decimal, so 5,368,709,120 used
                // of 8,589,934,592 reads "5.0/8.0G". The decimal mark follows the default locale.
                StatusIndicator(
                    label = "RAM",
                    status = String.format("%.1f/%.1fG", usedRam / 1024f / 1024f / 1024f, totalRam / 1024f / 1024f / 1024f),
                    color = WelbebexTheme.colors.secondary,
                    modifier = Modifier.clickable { openSystemSetting(context, "RAM") }
                )
            }
            if (showStorage) {
                // The bar above shows the used share, but this shows free over total, rounded to
                // whole GiB. For example, 29.8 free of 119.2 reads "30/119G".
                StatusIndicator(
                    label = "DSK",
                    status = String.format("%.0f/%.0fG", availableStorage / 1024f / 1024f / 1024f, totalStorage / 1024f / 1024f / 1024f),
                    color = WelbebexTheme.colors.tertiary,
                    modifier = Modifier.clickable { openSystemSetting(context, "STORAGE") }
                )
            }
            // "DC" is shown for any status other than charging or full, including when no battery
            // intent was read.
            StatusIndicator(
                label = "PWR",
                status = if (isCharging) "CHRG" else "DC",
                color = accentColor,
                modifier = Modifier.clickable { openSystemSetting(context, "BATTERY") }
            )
        }
    }
}

@Composable
private fun StatusBar(
    label: String,
    value: Int,
    color: Color,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = label.uppercase(),
                color = WelbebexTheme.colors.onBackground.copy(alpha = 0.7f),
                style = WelbebexTypography.labelSmall
            )
            Text(
                text = "$value%",
                color = color,
                style = WelbebexTypography.labelMedium
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The outer box is the track in the surface colour, and the inner box is the fill drawn
        // from the start edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(12.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(WelbebexTheme.colors.surface)
        ) {
            // The fraction is clamped, so 130 fills the whole track and -5 draws nothing, while
            // the text still prints the raw value.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth((value / 100f).coerceIn(0f, 1f))
                    .clip(RoundedCornerShape(6.dp))
                    .background(color)
            )
        }
    }
}

@Composable
private fun StatusIndicator(
    label: String,
    status: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label.uppercase(),
            color = WelbebexTheme.colors.disabled,
            style = WelbebexTypography.labelSmall
        )
        Text(
            text = status,
            color = color,
            style = WelbebexTypography.labelMedium
        )
    }
}

/**
 * type selects a first action string and a fallback intent. Unknown types, including "MAIN", take
 * the else branch.
 */
private fun openSystemSetting(context: Context, type: String) {
    val (specificIntentStr, fallbackIntent) = when (type) {
        "STORAGE" -> Pair("com.samsung.android.sm.ACTION_STORAGE", Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
        "RAM" -> Pair("com.samsung.android.sm.ACTION_RAM", Intent(Settings.ACTION_DEVICE_INFO_SETTINGS))
        "BATTERY" -> Pair("com.samsung.android.sm.ACTION_BATTERY", Intent(Intent.ACTION_POWER_USAGE_SUMMARY))
        else -> Pair("com.samsung.android.sm.ACTION_DEVICE_CARE", Intent(Settings.ACTION_DEVICE_INFO_SETTINGS))
    }

    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
    // startActivity throws for such contexts without it.
    val intent = Intent(specificIntentStr).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    // If nothing handles the first action, the fallback is tried. If that also throws, the tap
    // does nothing.
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        try {
            context.startActivity(fallbackIntent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        } catch (ex: Exception) { }
    }
}
