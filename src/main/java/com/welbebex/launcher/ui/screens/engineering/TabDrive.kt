/*
 * A Compose settings tab for drive mode that turns a UserPreferences object into toggles, device
 * pickers, sliders and lists, and writes each change straight back through that object's setters.
 * It reads the preference values directly while composing. Monthly fuel spending and recent
 * fill-ups come from TripDatabase flows gathered with collectAsState, and deleting a fill-up runs
 * in a coroutine scope tied to the composition. Local remembered state decides whether the receipt
 * scanner modal and the add-route form are open, and holds the route text typed so far.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.data.NavRoute
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.data.db.TripDatabase
import com.welbebex.launcher.services.BluetoothParkReceiver
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTypography
import java.util.Calendar
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Builds six stacked groups: automation, drive mode with OBD, parking, HUD layout, fuel, and saved
 * routes. onGoToAbout may be null and is passed unchanged to both Bluetooth device pickers.
 */
@Composable
fun TabDrive(prefs: UserPreferences, onGoToAbout: (() -> Unit)? = null) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Opens the receipt scanner modal at the top of this function; both of the modal's callbacks
    // set it back to false.
    var showScanner by remember { mutableStateOf(false) }
    // The add-route form and its two text fields keep their values across recompositions through
    // remember, but reset if the tab leaves composition.
    var showAddForm by remember { mutableStateOf(false) }
    var newName by remember { mutableStateOf("") }
    var newAddress by remember { mutableStateOf("") }
    // The start of the current month (the 1st, 00:00 local time), remembered at first composition.
    val calendar = remember {
        // Example: if the tab first composes on the 17th at 14:30:12.345, the instance becomes the
        // 1st of that month at 00:00:00.000 in the default time zone. With no remember keys, it is
        // computed again only when the tab re-enters composition.
        Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
    }

    // Composed before the column, so opening the scanner adds the modal without rebuilding or
    // hiding the groups below.
    if (showScanner) {
        com.welbebex.launcher.ui.screens.drive.ReceiptScannerModal(
            onDismiss = { showScanner = false },
            onReceiptSaved = { showScanner = false }
        )
    }

    // Each group is a TacticalContainer with its own inner spacing; the outer 20dp spacing
    // separates the groups.
    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        // ── Sub-Group: Automation ──────────────────────────────────────────
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("AUTOMATION PROTOCOLS", style = WelbebexTypography.labelSmall, color = WelbebexColors.orange, fontWeight = FontWeight.Black)
                
                // Every toggle here follows one pattern: the click lambda reads the preference at
                // click time and passes its negation to the matching setter, so a click always
                // flips the stored value.
                EngineeringButton(
                    text = "LANDSCAPE TRIGGER",
                    icon = WelbebexIcons.sync,
                    active = prefs.driveModeAutoOrientation,
                    onClick = { prefs.toggleDriveModeAutoOrientation(!prefs.driveModeAutoOrientation) },
                    activeColor = WelbebexColors.blue,
                    inactiveColor = WelbebexColors.darkGray
                )
                EngineeringButton(
                    text = "BLUETOOTH CONNECT",
                    icon = WelbebexIcons.bluetooth,
                    active = prefs.driveModeAutoBluetooth,
                    onClick = { prefs.toggleDriveModeAutoBluetooth(!prefs.driveModeAutoBluetooth) },
                    activeColor = WelbebexColors.tangerine,
                    inactiveColor = WelbebexColors.darkGray
                )
                EngineeringButton(
                    text = "ALWAYS ON DISPLAY",
                    icon = WelbebexIcons.brightness,
                    active = prefs.driveModeKeepScreenOn,
                    onClick = { prefs.toggleDriveModeKeepScreenOn(!prefs.driveModeKeepScreenOn) },
                    activeColor = WelbebexColors.gold,
                    inactiveColor = WelbebexColors.darkGray
                )
            }
        }

        // ── Sub-Group: Manual Override ─────────────────────────────────────
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("VEHICLE INTERFACE & OBD", style = WelbebexTypography.labelSmall, color = WelbebexColors.blue, fontWeight = FontWeight.Black)
                
                // The order matters: the preference is flipped first and then read again to choose
                // enable or disable. This relies on toggleDriveModeEnabled having updated
                // driveModeEnabled before the next line runs. Otherwise DriveModeManager would
                // follow the old value.
                EngineeringButton(
                    text = "MANUAL OVERRIDE",
                    icon = WelbebexIcons.navigation,
                    active = prefs.driveModeEnabled,
                    onClick = { 
                        prefs.toggleDriveModeEnabled(!prefs.driveModeEnabled)
                        if (prefs.driveModeEnabled) DriveModeManager.enable() else DriveModeManager.disable()
                    },
                    activeColor = WelbebexColors.vibrantCyan,
                    inactiveColor = WelbebexColors.darkGray
                )
                
                Spacer(Modifier.height(4.dp))
                // Only a label at reduced red opacity; the picker below works on its own.
                Text("OBD TELEMETRY LINK (WIP)", style = WelbebexTypography.labelSmall, color = WelbebexColors.red.copy(alpha = 0.6f), modifier = Modifier.padding(bottom = 4.dp))

                // The OBD device's address and name are stored together through one setter call,
                // so they cannot drift apart.
                BluetoothDevicePicker(
                    selectedAddress = prefs.obdBluetoothDevice,
                    selectedName = prefs.obdBluetoothDeviceName,
                    onDeviceSelected = { addr, name -> prefs.updateObdBluetoothDevice(addr, name) },
                    onGoToAbout = onGoToAbout
                )
            }
        }

        // ── Sub-Group: Geopatial Parking ────────────────────────────────────
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("GEOPATIAL PARKING SYSTEM", style = WelbebexTypography.labelSmall, color = WelbebexColors.green, fontWeight = FontWeight.Black)
                
                EngineeringButton(
                    text = "AUTO-PARK LOGGING",
                    icon = WelbebexIcons.navigation,
                    active = prefs.bluetoothParkingEnabled,
                    onClick = { prefs.toggleBluetoothParking(!prefs.bluetoothParkingEnabled) },
                    activeColor = WelbebexColors.green,
                    inactiveColor = WelbebexColors.darkGray
                )

                Spacer(Modifier.height(4.dp))
                // A second picker with its own preference pair, so the parking device is stored
                // separately from the OBD device.
                BluetoothDevicePicker(
                    selectedAddress = prefs.parkingBluetoothDevice,
                    selectedName = prefs.parkingBluetoothDeviceName,
                    onDeviceSelected = { addr, name -> prefs.updateParkingBluetoothDevice(addr, name) },
                    onGoToAbout = onGoToAbout
                )
                
                // With both boxes shown, weights 1 and 0.4 give LOG NOW about 71% of the width
                // left after the 8dp gap. When the clear box is hidden, LOG NOW takes the whole
                // row.
                Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Triggers a parking log at once with the composition's Context, whether or
                    // not AUTO-PARK LOGGING is on.
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier.weight(1f).height(44.dp).clip(RoundedCornerShape(8.dp)).background(WelbebexColors.blue.copy(alpha = 0.2f)).clickable { BluetoothParkReceiver.manuallyTriggerParking(context) }, 
                        contentAlignment = Alignment.Center
                    ) { Text("LOG NOW", style = WelbebexTypography.labelSmall, color = WelbebexColors.blue, fontWeight = FontWeight.Bold) }
                    
                    // The clear box appears only while at least one saved route is marked
                    // isAutoParking. Its click uses filter, which builds a new list, so
                    // removeNavRoute changing savedNavRoutes does not disturb the loop.
                    if (prefs.savedNavRoutes.any { it.isAutoParking }) {
                        androidx.compose.foundation.layout.Box(
                            modifier = Modifier.weight(0.4f).height(44.dp).clip(RoundedCornerShape(8.dp)).background(WelbebexColors.red.copy(alpha = 0.2f)).clickable { prefs.savedNavRoutes.filter { it.isAutoParking }.forEach { prefs.removeNavRoute(it) } }, 
                            contentAlignment = Alignment.Center
                        ) { Icon(WelbebexIcons.delete, null, Modifier.size(18.dp), WelbebexColors.red) }
                    }
                }
            }
        }

        // ── Sub-Group: HUD Layout ──────────────────────────────────────────
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("HUD VISUAL LAYOUT", style = WelbebexTypography.labelSmall, color = WelbebexColors.tangerine, fontWeight = FontWeight.Black)
                
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each pair maps a stored key to its shown label. Only the key is written, and
                    // a box is highlighted when driveLeftPanel equals its key. If the stored value
                    // matches neither key, neither box is highlighted.
                    listOf("SPEED" to "MAP/SPEED", "MEDIA" to "MEDIA/VIS").forEach { (key, label) ->
                        val active = prefs.driveLeftPanel == key
                        androidx.compose.foundation.layout.Box(
                            modifier = Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(6.dp)).background(if (active) WelbebexColors.orange else WelbebexColors.surfaceBright).clickable { prefs.updateDriveLeftPanel(key) },
                            contentAlignment = Alignment.Center
                        ) { 
                            // The active box shows bold black text on orange; the inactive one
                            // shows dimmed white text on surfaceBright.
                            Text(label, style = WelbebexTypography.labelSmall, color = if (active) Color.Black else Color.White.copy(alpha = 0.6f), fontWeight = if (active) FontWeight.Bold else FontWeight.Normal) 
                        }
                    }
                }
                
                // Both font scales share the range 0.5 to 2.0, so 1.0 sits at one third of the
                // track. Each move of a slider calls the setter straight away.
                EngineeringSlider(label = "SPEED SCALE", value = prefs.speedFontScale, range = 0.5f..2.0f, color = WelbebexColors.orange, onValueChange = { prefs.updateSpeedFontScale(it) })
                EngineeringSlider(label = "NAV SCALE", value = prefs.navDistanceFontScale, range = 0.5f..2.0f, color = WelbebexColors.blue, onValueChange = { prefs.updateNavDistanceFontScale(it) })
                // Map opacity is limited to 0.05 to 0.85 by the range given to the slider, so the
                // map is never fully hidden or fully opaque through this control.
                EngineeringSlider(label = "MAP OPACITY", value = prefs.driveMapOpacity, range = 0.05f..0.85f, color = WelbebexColors.blue, onValueChange = { prefs.updateDriveMapOpacity(it) })
                
                // Toggles whether the map is drawn behind the speed panel, using the same
                // negate-on-click pattern as the toggles above.
                EngineeringButton(
                    text = "BACKGROUND MAP",
                    icon = WelbebexIcons.navigation,
                    active = prefs.driveMapBehindSpeed,
                    onClick = { prefs.toggleDriveMapBehindSpeed(!prefs.driveMapBehindSpeed) },
                    activeColor = WelbebexColors.blue,
                    inactiveColor = WelbebexColors.darkGray
                )
            }
        }

        // ── Sub-Group: Fuel & Receipt Management ───────────────────────────
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("LOGISTICS & FUEL", style = WelbebexTypography.labelSmall, color = WelbebexColors.red, fontWeight = FontWeight.Black)
                
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Column {
                        Text("UNIT PRICE", style = WelbebexTypography.labelSmall, color = WelbebexColors.gold.copy(alpha = 0.6f))
                        // String.format uses the default locale, so 42.5 shows as "42.50 TL/L", or
                        // as "42,50 TL/L" where a comma is the decimal separator.
                        Text("${String.format("%.2f", prefs.fuelPricePerLiter)} TL/L", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    }
                    
                    // Setting showScanner here makes the next recomposition compose the scanner
                    // modal at the top of the function.
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(WelbebexColors.red).clickable { showScanner = true }.padding(horizontal = 16.dp, vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(WelbebexIcons.camera, null, Modifier.size(16.dp), Color.Black)
                            Spacer(Modifier.width(8.dp))
                            Text("SCAN", color = Color.Black, fontWeight = FontWeight.Black, style = WelbebexTypography.labelSmall)
                        }
                    }
                }

                // Remembered so that getInstance is not called again on every recomposition of
                // this group.
                val tripDb = remember { TripDatabase.getInstance(context) }
                // The remembered calendar holds the start of the month, so trips from the 1st on are
                // summed. The flow may emit null, which is shown as 0.00 below.
                val monthlyCost by tripDb.tripDao().getMonthlyExpenditure(calendar.timeInMillis).collectAsState(initial = 0f)
                androidx.compose.foundation.layout.Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(WelbebexColors.green.copy(alpha = 0.1f)).padding(12.dp)) {
                    Column {
                        Text("MONTHLY EXPENDITURE", style = WelbebexTypography.labelSmall, color = WelbebexColors.green)
                        Text("${String.format("%.2f", monthlyCost ?: 0f)} TL", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                }
                
                // Fuel History List
                val recentFillups by tripDb.fuelFillupDao().getRecentFillups(5).collectAsState(initial = emptyList())
                // The flow starts from an empty list, so the header and rows stay hidden until it
                // gives a non-empty list. A count of 5 is requested from the DAO.
                if (recentFillups.isNotEmpty()) {
                    Text("RECENT LOGS", style = WelbebexTypography.labelSmall, color = WelbebexColors.orange.copy(alpha = 0.6f), modifier = Modifier.padding(top = 8.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        recentFillups.forEach { fillup ->
                            Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(WelbebexColors.surfaceBright.copy(alpha = 0.1f)).padding(8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                // Litres show one decimal and the amount is rounded to whole
                                // units. For example, 37.46 L and 1523.6 show as "37.5 L" and
                                // "1524 TL".
                                Text("${String.format("%.1f", fillup.liters)} L", style = WelbebexTypography.labelSmall, color = WelbebexColors.blue)
                                Text("${String.format("%.0f", fillup.totalAmount)} TL", style = WelbebexTypography.labelSmall, color = WelbebexColors.green, fontWeight = FontWeight.Bold)
                                // The suspend block comes from TabDriveDeleteFillup, built from
                                // the database and this row's fill-up. It runs in the remembered
                                // scope, so it is cancelled if the tab leaves composition before
                                // it ends.
                                IconButton(onClick = { scope.launch(block = TabDriveDeleteFillup(tripDb, fillup)) }, modifier = Modifier.size(24.dp)) {
                                    Icon(WelbebexIcons.delete, null, Modifier.size(12.dp), WelbebexColors.red.copy(alpha = 0.6f))
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── Sub-Group: Navigation Repository ────────────────────────────────
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("NAV-COORDINATE REPOSITORY", style = WelbebexTypography.labelSmall, color = WelbebexColors.blue, fontWeight = FontWeight.Black)
                
                // Auto-parking routes are left out here; they are cleared only with the delete box
                // in the parking group.
                val manualRoutes = prefs.savedNavRoutes.filter { !it.isAutoParking }
                if (manualRoutes.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        manualRoutes.forEach { route ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(WelbebexColors.surfaceBright.copy(alpha = 0.2f)).padding(horizontal = 12.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(route.name, style = WelbebexTypography.labelSmall, color = WelbebexColors.blue, fontWeight = FontWeight.Bold)
                                    Text(route.address, style = WelbebexTypography.labelSmall, color = Color.White.copy(alpha = 0.6f), fontSize = 9.sp, maxLines = 1)
                                }
                                // Removes the route through the same removeNavRoute call that the
                                // parking group uses, passing this row's NavRoute object.
                                IconButton(onClick = { prefs.removeNavRoute(route) }, modifier = Modifier.size(32.dp)) {
                                    Icon(WelbebexIcons.delete, null, Modifier.size(16.dp), WelbebexColors.red)
                                }
                            }
                        }
                    }
                }
                
                if (!showAddForm) {
                    // active is always false, so this button always uses its inactive colour of
                    // translucent blue. It only opens the form.
                    EngineeringButton(text = "ADD NEW COORD", icon = WelbebexIcons.add, active = false, onClick = { showAddForm = true }, activeColor = WelbebexColors.blue, inactiveColor = WelbebexColors.blue.copy(alpha = 0.1f))
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = newName,
                            onValueChange = { newName = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("COORD NAME", style = WelbebexTypography.labelSmall) },
                            textStyle = WelbebexTypography.labelMedium,
                            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = WelbebexColors.blue, unfocusedBorderColor = Color.White.copy(alpha = 0.1f))
                        )
                        OutlinedTextField(
                            value = newAddress,
                            onValueChange = { newAddress = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("LOCATION ADDRESS", style = WelbebexTypography.labelSmall) },
                            textStyle = WelbebexTypography.labelMedium,
                            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = WelbebexColors.blue, unfocusedBorderColor = Color.White.copy(alpha = 0.1f))
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Saving needs both fields to be non-blank, so whitespace-only text is
                            // refused. If either check fails, nothing is saved and the form stays
                            // open with its text.
                            Button(
                                onClick = { 
                                    if (newName.isNotBlank() && newAddress.isNotBlank()) {
                                        // Only the name is upper-cased, so "home" is saved as
                                        // "HOME". The address is stored exactly as typed.
                                        prefs.saveNavRoute(NavRoute(newName.uppercase(), newAddress))
                                        // The fields are cleared and the form closed only after a
                                        // successful save, so the next add starts empty.
                                        newName = ""; newAddress = ""; showAddForm = false
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.green)
                            ) { Text("SAVE", style = WelbebexTypography.labelSmall, fontWeight = FontWeight.Bold) }
                            // Cancel only hides the form and leaves newName and newAddress as they
                            // are, so the typed text appears again when the form is reopened.
                            Button(
                                onClick = { showAddForm = false },
                                modifier = Modifier.weight(0.5f),
                                colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.red)
                            ) { Text("CANCEL", style = WelbebexTypography.labelSmall, fontWeight = FontWeight.Bold) }
                        }
                    }
                }
            }
        }
    }
}
