package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTypography

/**
 * Row for one device. The entry counts as selected when addr equals selectedAddress, which also
 * holds when both are null.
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
            // The icon is decorative, so it has no content description. The name text beside it
            // carries the meaning.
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
                // Both name and addr are nullable but forced with !!, so a null in either throws
                // NullPointerException during composition.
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
