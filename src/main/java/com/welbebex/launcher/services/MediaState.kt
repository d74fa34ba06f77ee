package com.welbebex.launcher.services

import android.graphics.Bitmap
import android.media.session.MediaController
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * MediaState — singleton that holds the currently active MediaSession controller.
 *
 * Exposes the media and navigation display state as StateFlows:
 *   - [currentTrack]  → title, artist, album art
 *   - [isPlaying]     → current playback state
 *   - [navInstruction] / [navDistance] → current navigation step
 *   - [trafficAlert]  → latest traffic alert
 */
object MediaState {

    // ── Active MediaSession controller ────────────────────────────────────────
    var activeController: MediaController? = null

    // ── Currently playing track ────────────────────────────────────────────────
    // Default is "No Media / Standby".
    private val _currentTrack = MutableStateFlow(
        TrackInfo("No Media", "Standby", null)
    )
    val currentTrack: StateFlow<TrackInfo> = _currentTrack.asStateFlow()

    // ── Playback state ─────────────────────────────────────────────────────────
    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    // ── Navigation ─────────────────────────────────────────────────────────────
    private val _navInstruction = MutableStateFlow<String?>(null)
    val navInstruction: StateFlow<String?> = _navInstruction.asStateFlow()

    private val _navDistance = MutableStateFlow<String?>(null)
    val navDistance: StateFlow<String?> = _navDistance.asStateFlow()

    // ── Traffic alerts ─────────────────────────────────────────────────────────
    // Replaces (rather than appends) so only the latest alert is kept.
    // Cleared by clearTrafficAlert().
    private val _trafficAlert = MutableStateFlow<String?>(null)
    val trafficAlert: StateFlow<String?> = _trafficAlert.asStateFlow()

    fun updateTrack(title: String?, artist: String?, art: Bitmap?) {
        // Null or blank title and artist fall back to the "No Media" / "Standby" defaults, so the
        // UI never shows an empty label. Album art is converted to an ImageBitmap for Compose on
        // every call.
        _currentTrack.value = TrackInfo(
            title = title?.takeIf { it.isNotBlank() } ?: "No Media",
            artist = artist?.takeIf { it.isNotBlank() } ?: "Standby",
            albumArt = art?.asImageBitmap()
        )
    }

    /**
     * This also drops the controller, so playback commands have no target until a new session sets
     * activeController again.
     */
    fun clearTrack() {
        _currentTrack.value = TrackInfo("No Media", "Standby", null)
        activeController = null
    }

    fun updatePlaybackState(playing: Boolean) {
        // StateFlow ignores a value equal to the current one, so repeated identical updates emit
        // nothing.
        _isPlaying.value = playing
    }

    // A null alert leaves the current traffic alert unchanged.
    fun updateNavigation(instruction: String?, distance: String?, alert: String? = null) {
        // Instruction and distance are always overwritten, so passing null clears them. A traffic
        // alert only changes when a non-null value is given.
        _navInstruction.value = instruction
        _navDistance.value = distance
        if (alert != null) _trafficAlert.value = alert
    }
    fun clearTrafficAlert() { _trafficAlert.value = null }
}
