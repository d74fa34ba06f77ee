/*
 * Shows the drive-mode media panel: an album-art tile, the title and artist, a visualizer area and
 * three transport buttons. The caller's trackInfo and isPlaying drive the panel, and taps go back
 * through the caller's callbacks. On first entry it asks for the RECORD_AUDIO permission if that
 * is missing, and keeps the answer in local state. Tapping the art tile opens the app behind
 * MediaState.activeController, or else the first launchable app from a fixed package list.
 */
package com.welbebex.launcher.ui.screens.drive

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.services.TrackInfo
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography

@Composable
fun DriveMediaControls(
    modifier: Modifier = Modifier,
    trackInfo: TrackInfo?,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrev: () -> Unit
) {
    val context = LocalContext.current
    // remember has no key, so the permission check runs only when this composable enters
    // composition. After that, only the launcher callback changes the value, so a grant made in
    // system settings while the panel is shown is not seen until the panel re-enters.
    var hasAudioPermission by remember { mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> hasAudioPermission = granted }

    // LaunchedEffect(Unit) runs once per entry into composition, not on each recomposition, so the
    // prompt appears at most once per entry and a denial stays false until then.
    LaunchedEffect(Unit) { if (!hasAudioPermission) permissionLauncher.launch(Manifest.permission.RECORD_AUDIO) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                    .background(WelbebexColors.darkGray)
                    .clickable {
                        // Launch the app of the current active session
                        val pkg = MediaState.activeController?.packageName
                        // A null activeController and a null packageName both lead to the fallback
                        // branch.
                        if (pkg != null) {
                            // getLaunchIntentForPackage gives null for a package with no launcher
                            // activity, and then the tap does nothing.
                            context.packageManager.getLaunchIntentForPackage(pkg)?.apply {
                                // LocalContext may not be an Activity, and starting an activity
                                // from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(this)
                            }
                        } else {
                            // Fallback: search for common music apps
                            val commonApps = listOf("com.spotify.music", "com.google.android.apps.youtube.music", "com.sec.android.app.music", "apple.music", "com.amazon.mp3")
                            // Packages are tried in list order and the loop stops at the first one
                            // that resolves. If none is installed, the tap does nothing.
                            for (p in commonApps) {
                                val intent = context.packageManager.getLaunchIntentForPackage(p)
                                if (intent != null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                    break
                                }
                            }
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // The null check guards the !! on the next line, and the bitmap is stretched to
                // fill the 80dp tile.
                if (trackInfo?.albumArt != null) {
                    androidx.compose.foundation.Image(bitmap = trackInfo.albumArt!!, contentDescription = "Album Art", modifier = Modifier.fillMaxSize())
                } else {
                    Icon(imageVector = WelbebexIcons.music, contentDescription = null, tint = WelbebexColors.gray, modifier = Modifier.size(40.dp))
                }
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // If trackInfo is null, or only the title or artist is null, the fixed placeholder
                // strings are shown, cut to one line.
                Text(text = trackInfo?.title ?: "SUB-SPACE SILENCE", style = WelbebexTypography.titleMedium, color = WelbebexTheme.colors.primary, maxLines = 1)
                Text(text = trackInfo?.artist ?: "UNKNOWN FREQUENCY", style = WelbebexTypography.labelSmall, color = WelbebexTheme.colors.secondary, maxLines = 1)
            }
        }
        // weight(1f) gives this box the height the Column has left after the header row, the
        // button row and the two 16dp gaps. It only has room when the caller's modifier gives the
        // Column a bounded height.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f).clip(androidx.compose.foundation.shape.RoundedCornerShape(12.dp)).background(WelbebexColors.black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.TopStart
        ) {
            Box(modifier = Modifier.fillMaxSize().padding(8.dp), contentAlignment = Alignment.TopStart) {
                // The visualizer is composed only while playing. When paused, the standby label is
                // shown centred instead.
                if (isPlaying) AudioVisualizer(isPlaying = true)
                else Text(text = "LR-SCANNER STANDBY", style = WelbebexTypography.labelSmall, color = WelbebexColors.gray.copy(alpha = 0.5f), modifier = Modifier.align(Alignment.Center))
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            MediaControlButton(icon = WelbebexIcons.skipPrevious, onClick = onSkipPrev, color = WelbebexTheme.colors.secondary)
            // The play/pause icon follows isPlaying, and this button is 72dp, larger than the 60dp
            // default used by the skip buttons.
            MediaControlButton(icon = if (isPlaying) WelbebexIcons.pause else WelbebexIcons.play, onClick = onPlayPause, color = WelbebexTheme.colors.primary, size = 72.dp)
            MediaControlButton(icon = WelbebexIcons.skipNext, onClick = onSkipNext, color = WelbebexTheme.colors.secondary)
        }
    }
}

/**
 * Builds a rounded square button whose corner radius and icon size both come from size. For
 * example, 60dp gives 15dp corners and a 36dp icon, and 72dp gives 18dp corners and a 43.2dp icon.
 */
@Composable
fun MediaControlButton(
    icon: ImageVector,
    onClick: () -> Unit,
    color: Color,
    size: Dp = 60.dp
) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(size / 4))
            .background(color)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // The icon is always tinted black over the given background color. It has no content
        // description, so accessibility services get no label for the button.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = WelbebexColors.black,
            modifier = Modifier.size(size * 0.6f)
        )
    }
}
