/*
 * Checks the notification listener's effect on the shared NotificationState and MediaState
 * objects. Helpers post and remove notifications the way the system does, updating the shadow's
 * active list and then calling the listener's callbacks. The first test covers the recent list,
 * per-app counts and the navigation instruction; the second connects the listener, adds a media
 * session controller and follows its track and playback changes.
 */
package com.welbebex.launcher.services

import android.app.Notification
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNotificationListenerService

@RunWith(RobolectricTestRunner::class)
class WelbebexNotificationListenerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Built anew for each test, since JUnit creates a new test object per test; the
     * NotificationState and MediaState it feeds are not rebuilt.
     */
    private val service = Robolectric.buildService(WelbebexNotificationListener::class.java).create().get()
    private val system = Shadow.extract<ShadowNotificationListenerService>(service)

    /** Puts a notification in the system's active list and tells the listener, as the system does. */
    private fun post(pkg: String, id: Int, title: String, text: String, ongoing: Boolean = false): String {
        val n = Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).setContentText(text).setOngoing(ongoing).build()
        val key = system.addActiveNotification(pkg, id, n)
        // Hands over the StatusBarNotification the shadow built, found by the key
        // addActiveNotification returned.
        service.onNotificationPosted(service.activeNotifications.single { it.key == key })
        return key
    }

    private fun remove(key: String) {
        // Looked up before cancelling, because the notification leaves the active list once it is
        // cancelled.
        val sbn = service.activeNotifications.single { it.key == key }
        service.cancelNotification(key)
        service.onNotificationRemoved(sbn)
    }

    @Test fun postedNotificationsShowWithTheirAppCountsAndRemovedOnesGo() {
        // Empties the shared recent list first, as NotificationState outlives a test.
        NotificationState.recent.value.forEach { NotificationState.remove(it.key) }
        val first = post("com.chat", 1, "Ada", "hello")
        post("com.chat", 2, "Bob", "hi")
        post("com.mail", 3, "Invoice", "due")
        val nav = post(WelbebexNotificationListener.NAV_PACKAGE, 4, "200 m", "Turn right onto Main St", ongoing = true)

        // Newest first; the ongoing navigation notification is neither in the recent list nor
        // counted, and its title gives the distance while its text gives the instruction.
        assertEquals(listOf("Invoice", "Bob", "Ada"), NotificationState.recent.value.map { it.title })
        assertEquals(mapOf("com.chat" to 2, "com.mail" to 1), NotificationState.counts.value)
        assertEquals("Turn right onto Main St" to "200 m", MediaState.navInstruction.value to MediaState.navDistance.value)

        // Removing one of two chat notifications lowers that app's count from 2 to 1, and removing
        // the navigation one clears the instruction.
        remove(first)
        remove(nav)
        assertEquals(listOf("Invoice", "Bob"), NotificationState.recent.value.map { it.title })
        assertEquals(mapOf("com.chat" to 1, "com.mail" to 1), NotificationState.counts.value)
        assertEquals(null, MediaState.navInstruction.value)
    }

    @Test fun theActiveMediaSessionsTrackAndPlayingStateReachMediaState() {
        val controller = MediaSession(context, "player").controller
        shadowOf(controller).setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build())
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        // The listener connects before the controller is added, so the controller reaches it only
        // as a later change to the active sessions.
        service.onListenerConnected()
        shadowOf(context.getSystemService(MediaSessionManager::class.java)).addController(controller)

        assertSame(controller, MediaState.activeController)
        assertEquals("Song" to "Band", MediaState.currentTrack.value.let { it.title to it.artist })
        assertTrue(MediaState.isPlaying.value)

        // The session's own changes come through its controller's callbacks.
        shadowOf(controller).executeOnPlaybackStateChanged(PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 0f).build())
        // This metadata has no artist, so the track's artist is expected to fall back to
        // "Standby".
        shadowOf(controller).executeOnMetadataChanged(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Next").build())
        // Runs the controller callbacks posted to the main looper before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(MediaState.isPlaying.value)
        assertEquals("Next" to "Standby", MediaState.currentTrack.value.let { it.title to it.artist })
    }
}
