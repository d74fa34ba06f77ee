/*
 * Renders a Wear OS status tab. It asks the Wearable node client for the connected nodes and holds
 * their display names in Compose state. It then draws three panels. Only the connection panel
 * reads that list: its dot colour, status label, and the choice between a node list and a footer
 * all depend on whether the list is empty. The command and health panels show fixed text and
 * hard-coded flags, and CapabilityItem draws each row of the health panel.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.android.gms.wearable.Wearable
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography

import kotlinx.coroutines.tasks.await

@Composable
fun TabWear() {
    val context = LocalContext.current
    
    // Bağlı saatleri dinle
    val connectedNodes by produceState(initialValue = emptyList<String>()) {
        try {
            // await suspends until the play-services Task completes and rethrows its failure, so
            // an error lands in the catch below.
            val nodes = Wearable.getNodeClient(context).connectedNodes.await()
            // Only display names are kept, so two nodes that share a name appear as two identical
            // lines.
            value = nodes.map { it.displayName }
        } catch (e: Exception) {
            // Any exception from the query leaves the list empty, so the tab shows the same red
            // "no watch" state as when nothing is connected.
            value = emptyList()
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(WelbebexStrings.RemoteStatus, style = WelbebexTypography.labelSmall, color = WelbebexColors.Blue, fontWeight = FontWeight.Black)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The dot is green when at least one node is in the list and red otherwise.
                    Box(Modifier.size(10.dp).background(if (connectedNodes.isNotEmpty()) WelbebexColors.Green else WelbebexColors.Red, CircleShape))
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = if (connectedNodes.isNotEmpty()) WelbebexStrings.ConnectedWatch else WelbebexStrings.NoWatchConnected,
                        style = WelbebexTypography.labelSmall,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
                if (connectedNodes.isNotEmpty()) {
                    // The name "watch a" becomes "> NODE ID: WATCH A". The 22dp start padding
                    // equals the 10dp dot plus the 12dp spacer, so node lines line up under the
                    // status text.
                    connectedNodes.forEach { name ->
                        Text("> NODE ID: ${name.uppercase()}", style = WelbebexTypography.labelSmall, color = WelbebexColors.Orange, fontSize = 10.sp, modifier = Modifier.padding(start = 22.dp))
                    }
                } else {
                    EngineeringSectionFooter("Wear OS tabanlı bir cihaz (Galaxy Watch vb.) bağlandığında protokol otomatik olarak aktive edilir.")
                }
            }
        }

        // Remote Controls
        TacticalContainer {
            EngineeringSectionHeader(WelbebexStrings.ExternalCommandConsole, WelbebexColors.Orange)
            // These commands are only listed as text; nothing in this panel sends them or reacts
            // to taps.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(WelbebexStrings.CmdFindPhone, color = Color.White, fontSize = 11.sp)
                Text(WelbebexStrings.CmdHideLauncher, color = Color.White, fontSize = 11.sp)
                Text(WelbebexStrings.CmdShowLauncher, color = Color.White, fontSize = 11.sp)
                EngineeringSectionFooter("Komutları göndermek için saatinizin yakınlarda olduğundan emin olun.")
            }
        }

        // Health Data Capability
        TacticalContainer {
            EngineeringSectionHeader(WelbebexStrings.HealthCapabilities)
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The boolean is fixed here rather than read from the device: true draws an ACTIVE
                // badge and false draws STANDBY.
                CapabilityItem("HEART RATE MONITOR", "Real-time BPM telemetry", true)
                CapabilityItem("PULSE OXIMETRY (SpO2)", "Blood oxygen saturation levels", false)
                CapabilityItem("STRESS LEVEL DETECTION", "Autonomic nervous system state", false)
                CapabilityItem("CALORIE EXPENDITURE", "Metabolic activity data", true)
                EngineeringSectionFooter("Bu veriler Samsung Health Data SDK üzerinden WELBEBEX Bio-Sync protokolüne aktarılır.")
            }
        }
    }
}

@Composable
private fun CapabilityItem(label: String, description: String, active: Boolean) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column whatever width the fixed 70dp badge leaves, so long
        // labels wrap instead of pushing the badge off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = Color.White, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall)
            Text(description, color = Color.White.copy(0.4f), fontSize = 9.sp, style = WelbebexTypography.labelSmall)
        }
        // The badge fill is the status colour at 20% alpha, green for active and gray for standby,
        // and the text uses the same colour at full opacity.
        Box(modifier = Modifier.width(70.dp).height(24.dp).background((if (active) WelbebexColors.Green else WelbebexColors.Gray).copy(0.2f), RoundedCornerShape(4.dp)).padding(horizontal = 6.dp), contentAlignment = Alignment.Center) {
            Text(if (active) "ACTIVE" else "STANDBY", color = if (active) WelbebexColors.Green else WelbebexColors.Gray, fontSize = 9.sp, fontWeight = FontWeight.Black, style = WelbebexTypography.labelSmall)
        }
    }
}
