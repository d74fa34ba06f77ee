/*
 * Shows a full-screen pulsing red warning when the OBD connection reports stored trouble codes or
 * a coolant temperature above 110. The composable reads three state flows from OBDManager and
 * derives two anomaly flags, both of which require an active connection. It then renders a card
 * listing whichever anomalies apply. A local flag lets the driver hide the overlay by tapping the
 * background or the close button. The overlay stays hidden until both anomalies clear, after which
 * the next anomaly shows it again, and nothing is drawn while no anomaly is present.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography

@Composable
fun WelbebexAnomalyOverlay() {
    // remember keeps the same manager reference across recompositions, so getInstance is called
    // once while this composable stays in composition.
    val obd = remember { OBDManager.getInstance() }
    // Each collectAsState subscription triggers recomposition when its flow emits, so the flags
    // below are recomputed on every change of codes, temperature or connection.
    val dtcs by obd.dtcCodes.collectAsState()
    val temp by obd.coolantTemp.collectAsState()
    val isConnected by obd.isConnected.collectAsState()

    // Both flags are gated on isConnected, so codes or a temperature still held after a disconnect
    // do not raise the overlay.
    val hasDtc = isConnected && dtcs.isNotEmpty()
    // The comparison is strictly greater than 110, so a reading of exactly 110 shows nothing while
    // 111 shows the overheat section.
    val isOverheat = isConnected && temp > 110
    val showWarning = hasDtc || isOverheat

    // Dismissal is keyed to the combined showWarning flag, not to each anomaly. For example, with
    // codes present the driver dismisses, then the temperature climbs to 115; showWarning stays
    // true, the effect does not rerun, and the overlay stays hidden.
    var dismissedManually by remember { mutableStateOf(false) }
    
    // Reset dismissal when anomaly clears
    LaunchedEffect(showWarning) {
        if (!showWarning) dismissedManually = false
    }

    if (showWarning && !dismissedManually) {
        // The transition is only composed inside this branch, so the pulse starts when the overlay
        // appears and stops when it leaves composition.
        val infiniteTransition = rememberInfiniteTransition(label = "pulse")
        // Alpha sweeps from 0.1 to 0.4 in 800 ms and back again, giving one full pulse every 1.6
        // s.
        val alpha by infiniteTransition.animateFloat(
            initialValue = 0.1f,
            targetValue = 0.4f,
            animationSpec = infiniteRepeatable(
                animation = tween(800, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "alpha"
        )

        // The tinted scrim fills the screen and is itself clickable, so a tap outside the card
        // also dismisses. Padding is applied after clickable, so the padded margin still counts as
        // tap area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(WelbebexColors.red.copy(alpha = alpha))
                .clickable { dismissedManually = true }
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            // The card takes 90% of the padded width and is nearly opaque black, so its text stays
            // readable over the pulsing red.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color.Black.copy(alpha = 0.95f))
                    .border(2.dp, WelbebexColors.red, RoundedCornerShape(24.dp))
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = WelbebexIcons.warning,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = WelbebexColors.red
                )
                
                Text(
                    text = WelbebexStrings.anomalyDetected.uppercase(),
                    color = WelbebexColors.red,
                    fontWeight = FontWeight.Bold,
                    style = WelbebexTypography.titleLarge
                )

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Both sections can appear together, with overheat listed first.
                    if (isOverheat) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(WelbebexIcons.info, null, tint = WelbebexColors.orange, modifier = Modifier.size(16.dp))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = WelbebexStrings.engineOverheat, 
                                color = WelbebexColors.orange, 
                                fontWeight = FontWeight.Bold, 
                                style = WelbebexTypography.labelMedium
                            )
                        }
                        // temp is printed as-is with a °C suffix and no rounding.
                        Text(
                            text = "${temp}°C",
                            color = WelbebexColors.orange,
                            style = WelbebexTypography.labelSmall
                        )
                    }
                    if (hasDtc) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(WelbebexIcons.settings, null, tint = WelbebexColors.red, modifier = Modifier.size(16.dp))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = WelbebexStrings.engineFault, 
                                color = WelbebexColors.red, 
                                fontWeight = FontWeight.Bold, 
                                style = WelbebexTypography.labelMedium
                            )
                        }
                        // All codes go on one comma-separated line; an empty list cannot reach
                        // here because hasDtc requires at least one code.
                        Text(
                            text = dtcs.joinToString(", "),
                            color = WelbebexColors.red,
                            style = WelbebexTypography.labelSmall
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = WelbebexStrings.checkEngineering,
                    color = WelbebexColors.gray,
                    fontSize = 10.sp,
                    style = WelbebexTypography.labelSmall
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The close button sets the same flag as a scrim tap; it neither clears the codes
                // nor calls the manager.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(WelbebexColors.red)
                        .clickable { dismissedManually = true },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = WelbebexStrings.close.uppercase(),
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        style = WelbebexTypography.labelMedium
                    )
                }
            }
        }
    }
}
