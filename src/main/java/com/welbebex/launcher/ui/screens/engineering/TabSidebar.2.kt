package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography

// Dialog that edits the swipe actions of one sidebar button.
@Composable
fun SidebarButtonEditDialog(
    widgetKey: String,
    currentActions: Map<String, String>,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit  // gesture, packageName
) {
    // Holds the gesture key being edited ("UP" or "DOWN"). Null means the picker is hidden, so one
    // state serves as both flag and payload.
    var showAppPicker by remember { mutableStateOf<String?>(null) } // gesture

    // The picker is composed only while a gesture is pending. This keeps the `!!` in onAppSelected
    // from reading null. Resetting to null after saving closes the picker.
    if (showAppPicker != null) {
        com.welbebex.launcher.ui.screens.AppPickerDialog(
            onDismiss = { showAppPicker = null },
            onAppSelected = { app ->
                onSave(showAppPicker!!, app.packageName)
                showAppPicker = null
            }
        )
    }

    // Every pick or clear calls onSave at once, and nothing is held back. The confirm button
    // therefore only dismisses.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                WelbebexStrings.buttonSettings + ": " + widgetKey,
                style = WelbebexTypography.labelMedium,
                color = WelbebexColors.gold
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(WelbebexStrings.swipeGestures, style = WelbebexTypography.labelSmall, color = Color.White)

                // Swipe Up
                val upAction = currentActions["UP"] ?: "YOK"
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(WelbebexIcons.arrowUp, contentDescription = null, tint = WelbebexColors.blue, modifier = Modifier.size(24.dp))
                    Spacer(Modifier.width(12.dp))
                    // The weight pushes the edit and clear buttons to the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(WelbebexStrings.swipeUp, style = WelbebexTypography.labelSmall, color = WelbebexColors.blue)
                        Text(upAction, style = WelbebexTypography.labelSmall, color = Color.White)
                    }
                    // The gesture key set here must match the currentActions key read above, since
                    // onSave receives it unchanged.
                    IconButton(onClick = { showAppPicker = "UP" }) {
                        Icon(WelbebexIcons.edit, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
                    }
                    // "YOK" is the label shown when currentActions has no "UP" entry. The clear
                    // button appears only when an entry exists.
                    if (upAction != "YOK") {
                        // Clearing passes an empty package name for the gesture rather than
                        // removing the key.
                        IconButton(onClick = { onSave("UP", "") }) {
                            Icon(WelbebexIcons.close, contentDescription = null, tint = AlertAmber, modifier = Modifier.size(20.dp))
                        }
                    }
                }

                // Swipe Down
                val downAction = currentActions["DOWN"] ?: "YOK"
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(WelbebexIcons.arrowDown, contentDescription = null, tint = WelbebexColors.tangerine, modifier = Modifier.size(24.dp))
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(WelbebexStrings.swipeDown, style = WelbebexTypography.labelSmall, color = WelbebexColors.tangerine)
                        Text(downAction, style = WelbebexTypography.labelSmall, color = Color.White)
                    }
                    IconButton(onClick = { showAppPicker = "DOWN" }) {
                        Icon(WelbebexIcons.edit, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
                    }
                    if (downAction != "YOK") {
                        IconButton(onClick = { onSave("DOWN", "") }) {
                            Icon(WelbebexIcons.close, contentDescription = null, tint = AlertAmber, modifier = Modifier.size(20.dp))
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Kapat", color = WelbebexColors.gold) }
        },
        containerColor = WelbebexColors.black,
        modifier = Modifier.border(1.dp, WelbebexColors.gold, RoundedCornerShape(16.dp))
    )
}
