/*
 * Lets the user assign an app package to each of four swipe directions on a card and returns an
 * updated CardConfig. Four local strings are seeded from config.swipeActions, and the launchable
 * apps are loaded off the main thread. selectingFor switches the dialog between the direction list
 * and an app picker. Picking an app or CLEAR writes into that direction's string and returns to
 * the list. Save rebuilds the map, drops blank entries and hands a copy to onSave, while
 * SwipeActionRow shows each direction's current choice by looking it up in the loaded app list.
 */
package com.welbebex.launcher.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography

@Composable
fun SwipeActionEditorDialog(
    config: CardConfig,
    onDismiss: () -> Unit,
    onSave: (CardConfig) -> Unit
) {
    val context = LocalContext.current
    // A missing key becomes "", which the rows show as not set and Save drops. remember has no
    // keys, so these values are read from config only once while the dialog stays composed.
    var upAction by remember { mutableStateOf(config.swipeActions["UP"] ?: "") }
    var downAction by remember { mutableStateOf(config.swipeActions["DOWN"] ?: "") }
    var leftAction by remember { mutableStateOf(config.swipeActions["LEFT"] ?: "") }
    var rightAction by remember { mutableStateOf(config.swipeActions["RIGHT"] ?: "") }
    
    // Null shows the direction list. A direction name opens the picker for that direction, and
    // only "UP", "DOWN", "LEFT" or "RIGHT" are ever assigned.
    var selectingFor by remember { mutableStateOf<String?>(null) }
    // Stays empty until the query below finishes, so the rows first show the package-name fallback
    // from SwipeActionRow.
    var apps by remember { mutableStateOf<List<AppInfo>>(emptyList()) }
    var searchQuery by remember { mutableStateOf("") }

    // The Unit key makes this run once per entry into composition, and withContext(Dispatchers.IO)
    // keeps the package query off the main thread.
    LaunchedEffect(Unit) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            val pm = context.packageManager
            // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that appear as launcher
            // entries, one ResolveInfo per activity.
            val intent = Intent(Intent.ACTION_MAIN, null).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
            val resolveInfos = pm.queryIntentActivities(intent, 0)
            // Sorting on the lowercased label ignores case, so "apps" comes before "Zoom" even
            // though a plain string sort puts uppercase first. A package with two launcher
            // activities yields two entries that store the same packageName.
            apps = resolveInfos.map { resolveInfo ->
                AppInfo(
                    label = resolveInfo.loadLabel(pm).toString(),
                    packageName = resolveInfo.activityInfo.packageName,
                    activityName = resolveInfo.activityInfo.name
                )
            }.sortedBy { it.label.lowercase() }
        }
    }

    androidx.compose.ui.window.Dialog(
        onDismissRequest = onDismiss
    ) {
        // The fixed 85% height gives the Column a bounded size, which the weighted LazyColumn and
        // Spacer below need in order to split the leftover space.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.85f)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.Black)
                .padding(2.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .padding(16.dp)
            ) {
                Text("SWIPE ACTIONS", color = WelbebexColors.orange, style = WelbebexTypography.titleLarge, modifier = Modifier.padding(bottom = 16.dp))
                Text("Card: ${config.title}", color = WelbebexColors.blue, style = WelbebexTypography.bodyLarge)
                Spacer(modifier = Modifier.height(16.dp))

                // The picker replaces the direction list instead of opening a second dialog, so
                // only one of the two views is ever composed.
                if (selectingFor != null) {
                    // App picker view
                    Text("Select App for ${selectingFor} Swipe", color = WelbebexColors.gold)
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = { searchQuery = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Search Apps...") },
                        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
                            focusedTextColor = WelbebexColors.white,
                            unfocusedTextColor = WelbebexColors.white,
                            focusedBorderColor = WelbebexColors.orange,
                            unfocusedBorderColor = WelbebexColors.blue
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    // CLEAR Action Row (Pinned)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .background(WelbebexColors.red.copy(alpha = 0.3f))
                            .clickable { 
                                // An empty value counts as no action, because Save filters out
                                // blank entries and so removes this direction from the saved map.
                                if (selectingFor == "UP") upAction = ""
                                else if (selectingFor == "DOWN") downAction = ""
                                else if (selectingFor == "LEFT") leftAction = ""
                                else if (selectingFor == "RIGHT") rightAction = ""
                                // Going back to the direction list and clearing the query means
                                // the next picker opens with the full, unfiltered list.
                                selectingFor = null
                                searchQuery = ""
                            }
                            .padding(12.dp)
                    ) {
                        Text("CLEAR (No Action)", color = WelbebexColors.white, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                    }

                    // Recomputed on every recomposition. An empty query keeps every app because
                    // contains("") is true, and "cam" matches "Camera" because the match ignores
                    // case.
                    val filteredApps = apps.filter { 
                        it.label.contains(searchQuery, ignoreCase = true) 
                    }

                    // weight(1f) gives the list only the height left over, so the Cancel button
                    // below stays on screen however many apps match.
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        items(filteredApps) { app ->
                            androidx.compose.foundation.layout.Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Only the package name is stored, not the activity. Which
                                        // activity opens is therefore left to the code that runs
                                        // the swipe.
                                        if (selectingFor == "UP") upAction = app.packageName
                                        else if (selectingFor == "DOWN") downAction = app.packageName
                                        else if (selectingFor == "LEFT") leftAction = app.packageName
                                        else if (selectingFor == "RIGHT") rightAction = app.packageName
                                        selectingFor = null
                                        searchQuery = ""
                                    }
                                    .padding(vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = app.label,
                                    color = WelbebexColors.white,
                                    style = WelbebexTypography.bodyLarge
                                )
                            }
                        }
                    }

                    // Leaves the direction's current value as it was and goes back to the list
                    // without changing anything.
                    Button(
                        onClick = { 
                            selectingFor = null
                            searchQuery = ""
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.red)
                    ) {
                        Text("Cancel")
                    }
                } else {
                    // Main configure view
                    SwipeActionRow("UP", upAction, apps) { selectingFor = "UP" }
                    SwipeActionRow("DOWN", downAction, apps) { selectingFor = "DOWN" }
                    SwipeActionRow("LEFT", leftAction, apps) { selectingFor = "LEFT" }
                    SwipeActionRow("RIGHT", rightAction, apps) { selectingFor = "RIGHT" }

                    // Takes up the spare height so the Cancel and Save buttons sit at the bottom
                    // of the dialog.
                    Spacer(modifier = Modifier.weight(1f))

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Closes without calling onSave, so every change made in this dialog is
                        // discarded.
                        Button(
                            onClick = onDismiss,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.red)
                        ) {
                            Text("Cancel")
                        }
                        // The dialog does not call onDismiss itself, so closing after a save is up
                        // to the onSave caller.
                        Button(
                            onClick = {
                                val updatedActions = mapOf(
                                    "UP" to upAction,
                                    "DOWN" to downAction,
                                    "LEFT" to leftAction,
                                    "RIGHT" to rightAction
                                ).filter { it.value.isNotBlank() }

                                onSave(config.copy(swipeActions = updatedActions.toMutableMap()))
                            },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.orange)
                        ) {
                            Text("Save Actions")
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SwipeActionRow(direction: String, packageName: String, apps: List<AppInfo>, onSelect: () -> Unit) {
    // Uses the app's label when the package is in the loaded list. Otherwise it shows "Not Set"
    // for blank, or the text after the last dot, so "org.sample.notes" appears as "notes" while
    // apps is still loading or when no launcher activity of that package was found.
    val appLabel = apps.find { it.packageName == packageName }?.label 
        ?: if (packageName.isBlank()) "Not Set" else packageName.substringAfterLast(".")

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(WelbebexColors.darkGray)
            .clickable { onSelect() }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 60dp width keeps the app labels lined up across all four rows, whatever the
        // direction name's length.
        Text(
            text = direction,
            color = WelbebexColors.orange,
            modifier = Modifier.width(60.dp),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
        Text(
            text = appLabel,
            color = if (packageName.isBlank()) WelbebexColors.gray else WelbebexColors.white
        )
    }
}
