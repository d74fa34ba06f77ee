package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography

/** App drawer tab: the list's view mode and the apps hidden from it, each of which can be restored. */
@Composable
fun TabAppDrawer(prefs: UserPreferences) {
    val pm = LocalContext.current.packageManager

    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                EngineeringSectionHeader(WelbebexStrings.drawerViewMode, WelbebexColors.green)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    EngineeringButton(WelbebexStrings.viewModeList, WelbebexIcons.apps, prefs.appListViewMode == "LIST", { prefs.updateAppListViewMode("LIST") }, WelbebexColors.green, WelbebexColors.darkGray, Modifier.weight(1f))
                    EngineeringButton(WelbebexStrings.viewModeGrid, WelbebexIcons.appsGrid, prefs.appListViewMode == "GRID", { prefs.updateAppListViewMode("GRID") }, WelbebexColors.green, WelbebexColors.darkGray, Modifier.weight(1f))
                }
            }
        }

        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                EngineeringSectionHeader(WelbebexStrings.hiddenAppsTitle, WelbebexColors.orange)
                prefs.hiddenApps.sorted().forEach { pkg ->
                    // An app uninstalled since it was hidden shows by its package name.
                    val label = try { pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString() } catch (e: Exception) { pkg }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(label, color = Color.White.copy(alpha = 0.8f), style = WelbebexTypography.labelSmall, modifier = Modifier.weight(1f))
                        EngineeringButton(WelbebexStrings.unhide, WelbebexIcons.checkCircle, true, { prefs.toggleHiddenApp(pkg, false) }, WelbebexColors.orange, WelbebexColors.orange, Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
