/*
 * Collects each live value of the shared OBD manager as Compose state, so the panel recomposes
 * whenever any one of them changes. Its value rows are drawn through the private ObdValue row.
 */
package com.welbebex.launcher.ui.screens.drive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography

/**
 * The car's live values from the OBD adapter and its trouble codes. While no adapter is linked the
 * last values are stale, so only the offline line shows.
 */
@Composable
fun DriveOBDPanel() {
    // remember keeps the same instance across recompositions, so getInstance runs only when the
    // panel first enters composition.
    val obd = remember { OBDManager.getInstance() }
    // Compose offers collectAsState without an initial value only for StateFlow, so each value
    // starts from the flow's current value.
    val isConnected by obd.isConnected.collectAsState()
    val speed by obd.speed.collectAsState()
    val rpm by obd.rpm.collectAsState()
    val coolantTemp by obd.coolantTemp.collectAsState()
    val engineLoad by obd.engineLoad.collectAsState()
    val fuelRate by obd.fuelRate.collectAsState()
    val turboBoost by obd.turboBoost.collectAsState()
    val dtcCodes by obd.dtcCodes.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)).background(WelbebexColors.black.copy(alpha = 0.5f)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The status line sits outside the connection check, so it is the one line drawn in both
        // states.
        Text(
            if (isConnected) "OBD LINK ACTIVE" else "OBD OFFLINE",
            color = if (isConnected) WelbebexColors.green else WelbebexColors.gray,
            fontWeight = FontWeight.Black,
            style = WelbebexTypography.labelSmall
        )
        if (isConnected) {
            ObdValue("SPEED", "$speed KM/H", WelbebexColors.orange)
            ObdValue("RPM", "$rpm", WelbebexColors.gold)
            // Above 110 °C is the overheat the anomaly overlay warns of.
            ObdValue("COOLANT", "$coolantTemp °C", if (coolantTemp > 110) WelbebexColors.red else WelbebexColors.blue)
            // String.format uses the default locale, so the decimal separator can be a comma. %.0f
            // rounds, so a load of 42.6 shows as 43 %.
            ObdValue("LOAD", "${String.format("%.0f", engineLoad)} %", WelbebexColors.tangerine)
            ObdValue("FUEL", "${String.format("%.1f", fuelRate)} L/H", WelbebexColors.green)
            // Boost keeps two decimals; for example, 0.456 shows as 0.46 BAR.
            ObdValue("BOOST", "${String.format("%.2f", turboBoost)} BAR", WelbebexColors.lavender)
            // The code line is left out entirely when the list is empty. Otherwise the codes are
            // joined with spaces, so two codes show as "DTC: P0300 P0171".
            if (dtcCodes.isNotEmpty()) {
                Text("DTC: ${dtcCodes.joinToString(" ")}", color = WelbebexColors.red, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
            }
        }
    }
}

@Composable
private fun ObdValue(label: String, value: String, color: Color) {
    // SpaceBetween pushes the label to the start and the value to the end of the full-width row.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = WelbebexColors.gray, style = WelbebexTypography.labelSmall)
        Text(value, color = color, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelLarge)
    }
}
