package com.welbebex.launcher.services

import android.app.Notification
import android.content.ComponentName
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * The notification listener NotificationCard asks the user to enable. It is the one writer of
 * [NotificationState] (recent notifications and per-app counts) and [MediaState] (the active media
 * session, its track and playing state, and the navigation app's current step).
 */
class WelbebexNotificationListener : NotificationListenerService() {

    /**
     * The only controller with controllerCallback registered; follow() unregisters it before
     * replacing it.
     */
    private var controller: MediaController? = null

    private val controllerCallback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) = publishTrack(metadata)
        override fun onPlaybackStateChanged(state: PlaybackState?) =
            MediaState.updatePlaybackState(state?.state == PlaybackState.STATE_PLAYING)
        // A destroyed session clears the media until the sessions listener names another.
        override fun onSessionDestroyed() = follow(null)
    }

    // The system lists active sessions by priority, the playing one first.
    private val sessionsListener =
        MediaSessionManager.OnActiveSessionsChangedListener { follow(it?.firstOrNull()) }

    override fun onListenerConnected() {
        val sessions = getSystemService(MEDIA_SESSION_SERVICE) as MediaSessionManager
        val me = ComponentName(this, WelbebexNotificationListener::class.java)
        // Both session calls take this component to identify the enabled notification listener
        // allowed to read sessions.
        sessions.addOnActiveSessionsChangedListener(sessionsListener, me)
        follow(sessions.getActiveSessions(me).firstOrNull())
        // Replays the notifications already showing at connect, so counts and the navigation step
        // are right before any new post.
        activeNotifications?.forEach { onNotificationPosted(it) }
    }

    override fun onListenerDisconnected() {
        (getSystemService(MEDIA_SESSION_SERVICE) as MediaSessionManager).removeOnActiveSessionsChangedListener(sessionsListener)
        // Drops the callback so no session keeps writing state while disconnected.
        follow(null)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
        // The navigation app's ongoing notification carries the next step: the distance as its
        // title, the instruction as its text.
        if (sbn.packageName == NAV_PACKAGE && sbn.isOngoing) MediaState.updateNavigation(text, title)
        // The navigation check comes first because the ongoing navigation notification is never
        // counted.
        if (!counted(sbn)) return
        NotificationState.post(sbn.packageName, sbn.key, title, text)
        // Counts are rebuilt from the whole active list each time, so a reposted key or the
        // connect replay never counts twice.
        publishCounts()
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        if (sbn.packageName == NAV_PACKAGE && sbn.isOngoing) MediaState.updateNavigation(null, null)
        NotificationState.remove(sbn.key)
        publishCounts()
    }

    /** Ongoing ones (media, navigation, services) and group summaries are no messages to count. */
    private fun counted(sbn: StatusBarNotification) =
        !sbn.isOngoing && (sbn.notification.flags and Notification.FLAG_GROUP_SUMMARY) == 0

    /**
     * Two notifications from one app and one from another give counts of 2 and 1. A null active
     * list publishes empty counts.
     */
    private fun publishCounts() = NotificationState.updateCounts(
        (activeNotifications ?: emptyArray()).filter(::counted).groupingBy { it.packageName }.eachCount()
    )

    /** Moves the controller callback to [next] and publishes its state; null clears the media. */
    private fun follow(next: MediaController?) {
        controller?.unregisterCallback(controllerCallback)
        controller = next
        if (next == null) {
            MediaState.clearTrack()
            MediaState.updatePlaybackState(false)
            return
        }
        next.registerCallback(controllerCallback)
        MediaState.activeController = next
        // The current track and state are published now; the callback only reports later changes.
        publishTrack(next.metadata)
        MediaState.updatePlaybackState(next.playbackState?.state == PlaybackState.STATE_PLAYING)
    }

    /**
     * Album art is preferred over general art. Null metadata publishes all three as null.
     */
    private fun publishTrack(metadata: MediaMetadata?) = MediaState.updateTrack(
        metadata?.getString(MediaMetadata.METADATA_KEY_TITLE),
        metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST),
        metadata?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
            ?: metadata?.getBitmap(MediaMetadata.METADATA_KEY_ART)
    )

    companion object {
        /** The navigation app the launcher opens for maps (HomeScreen, NavRadialButton). */
        const val NAV_PACKAGE = "com.google.android.apps.maps"
    }
}
