/*
 * Renders a Bluetooth device picker: a toggle button that shows the current choice and, when
 * opened, a list of bonded devices read from the system adapter, each row drawn by a private
 * composable class. The expanded flag both shows the list and keys the remembered device read, so
 * each opening reads the bonded set again. A tap on a row reports the address and name upward and
 * closes the list. The selection itself is held by the caller and comes back in as selectedAddress
 * and selectedName.
 */
package com.welbebex.launcher.ui.screens.engineering

import android.bluetooth.BluetoothManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography

/**
 * One list row, highlighted when addr equals selectedAddress; name and addr must not be null,
 * because both are forced with !! and a null throws NullPointerException.
 */
private class BluetoothDevicePickerItem(
    private val addr: String?,
    private val selectedAddress: String?,
    private val name: String?,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = WelbebexIcons.bluetooth,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (addr == selectedAddress) WelbebexColors.orange else WelbebexColors.gray,
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // For example, the selected row shows its name in bold orange, while every other
                // row shows it in normal-weight cream; the address line below is always gray.
                Text(
                    text = name!!,
                    color = if (addr == selectedAddress) WelbebexColors.orange else WelbebexColors.cream,
                    fontWeight = if (addr == selectedAddress) FontWeight.Bold else FontWeight.Normal,
                    style = WelbebexTypography.labelMedium,
                )
                Text(
                    text = addr!!,
                    color = WelbebexColors.gray,
                    style = WelbebexTypography.labelSmall,
                )
            }
        }
    }
}

/**
 * Picks one of the paired Bluetooth devices; the chosen address and name go to onDeviceSelected.
 * Without the Bluetooth permission the paired list cannot be read, so the picker offers the way to
 * the About tab, where the permission is asked for.
 */
@Composable
fun BluetoothDevicePicker(
    selectedAddress: String,
    selectedName: String,
    onDeviceSelected: (String, String) -> Unit,
    onGoToAbout: (() -> Unit)?
) {
    val context = LocalContext.current
    // The list starts closed, and its open state lasts only while this picker stays in
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // Read each time the list opens; null when the permission is missing. A device without a
    // name shows its address.
    val devices = remember(expanded) {
        try {
            // A missing BluetoothManager or adapter gives an empty list rather than null, so only
            // a SecurityException leads to the permissions button.
            context.getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices.orEmpty().map { it.address to (it.name ?: it.address) }
        } catch (e: SecurityException) { null }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // With no address set the label is the hint text; otherwise it is the stored name, or the
        // address when the name is blank. For example, an address with an empty name shows the
        // address. A click only toggles expanded.
        EngineeringButton(
            text = if (selectedAddress.isBlank()) WelbebexStrings.selectBtDevice else selectedName.ifBlank { selectedAddress },
            icon = WelbebexIcons.bluetooth,
            active = selectedAddress.isNotBlank(),
            onClick = { expanded = !expanded },
            activeColor = WelbebexColors.orange,
            inactiveColor = WelbebexColors.darkGray
        )
        // An empty bonded list shows nothing under the button, unlike the permission case.
        if (expanded) {
            if (devices == null) {
                // Without the permission and with no onGoToAbout handler, nothing appears under
                // the button.
                if (onGoToAbout != null) EngineeringButton(WelbebexStrings.permissions, WelbebexIcons.warning, false, onGoToAbout, WelbebexColors.red, WelbebexColors.red)
            } else devices.forEach { (addr, name) ->
                Box(Modifier.fillMaxWidth().clickable { onDeviceSelected(addr, name); expanded = false }.padding(8.dp)) {
                    // The row object is built and invoked at once, and the surrounding clickable
                    // Box takes the tap, so the row has no click handling of its own.
                    BluetoothDevicePickerItem(addr, selectedAddress, name)()
                }
            }
        }
    }
}
