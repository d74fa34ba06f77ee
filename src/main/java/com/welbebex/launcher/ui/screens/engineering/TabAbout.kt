package com.welbebex.launcher.ui.screens.engineering

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography

/**
 * About tab: the installed version and the permissions the launcher works with. A pending one is
 * asked for on tap; notification access is granted in the system settings it opens.
 */
@Composable
fun TabAbout() {
    val context = LocalContext.current
    // Bumped after each answer, so the states below are read again.
    var checks by remember { mutableIntStateOf(0) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { checks++ }
    val version = remember {
        try { context.packageManager.getPackageInfo(context.packageName, 0).versionName } catch (e: Exception) { null } ?: "?"
    }
    fun granted(permission: String) = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    // Below Android 12 Bluetooth needs no runtime permission.
    val bluetoothPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else null
    val notifications = remember(checks) { NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName) }
    val location = remember(checks) { granted(Manifest.permission.ACCESS_FINE_LOCATION) }
    val camera = remember(checks) { granted(Manifest.permission.CAMERA) }
    val bluetooth = remember(checks) { bluetoothPermission == null || granted(bluetoothPermission) }

    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                EngineeringSectionHeader(WelbebexStrings.terminalAccess, WelbebexColors.gray)
                Text("WELBEBEX LAUNCHER", color = Color.White, style = WelbebexTypography.titleMedium)
                Text("VERSION: $version", color = WelbebexColors.gray, style = WelbebexTypography.labelSmall)
                EngineeringSectionFooter(WelbebexStrings.secAbout)
            }
        }

        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                EngineeringSectionHeader(WelbebexStrings.permissions, WelbebexColors.orange)
                PermissionRow(WelbebexStrings.notifyAccess, WelbebexIcons.info, notifications) {
                    context.startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                PermissionRow(WelbebexStrings.locationAccess, WelbebexIcons.navigation, location) {
                    permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                PermissionRow(WelbebexStrings.cameraAccess, WelbebexIcons.camera, camera) {
                    permissionLauncher.launch(Manifest.permission.CAMERA)
                }
                PermissionRow(WelbebexStrings.bluetooth, WelbebexIcons.bluetooth, bluetooth) {
                    if (bluetoothPermission != null) permissionLauncher.launch(bluetoothPermission)
                }
            }
        }
    }
}

@Composable
private fun PermissionRow(label: String, icon: ImageVector, granted: Boolean, onRequest: () -> Unit) {
    EngineeringButton(
        "$label: ${if (granted) WelbebexStrings.granted else WelbebexStrings.pending}",
        icon, granted, { if (!granted) onRequest() }, WelbebexColors.green, WelbebexColors.red
    )
}
