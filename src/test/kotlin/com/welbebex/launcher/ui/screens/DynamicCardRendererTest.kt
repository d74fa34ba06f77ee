/*
 * Renders launcher cards on their own and checks how each reacts to taps, swipes, double taps and
 * long presses, and what it shows from the shared MediaState and NotificationState. Apps are
 * registered only as launcher activities, and a launch is checked through the next activity the
 * application shadow recorded. The render helper lays cards out in a column with the current track
 * and playing state collected, as the launcher would pass them; other tests set content directly
 * for the system widget and the widget card.
 */
package com.welbebex.launcher.ui.screens

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.provider.Settings
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.CardType
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.services.NotificationState
import com.welbebex.launcher.ui.components.WidgetCard
import com.welbebex.launcher.ui.widgets.SystemStatusWidget
import com.welbebex.launcher.ui.theme.WelbebexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DynamicCardRendererTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Registers only a MAIN/LAUNCHER activity named after the package, which is enough for a card
     * to resolve and start it.
     */
    private fun install(pkg: String) {
        val c = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(c)
        shadowOf(app.packageManager).addIntentFilterForActivity(c,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * Gives every card the same icon, colour and a height of three grid rows; block changes only
     * what a test needs.
     */
    private fun card(type: CardType, title: String, block: CardConfig.() -> Unit = {}) =
        CardConfig(type = type, title = title, iconName = "Apps", colorName = "Blue", gridSpanY = 3).apply(block)

    /**
     * Collecting both flows inside the content makes the cards recompose when MediaState changes.
     */
    private fun render(vararg cards: CardConfig, onAppsClick: () -> Unit = {}) = compose.setContent {
        WelbebexTheme {
            val track = MediaState.currentTrack.collectAsState().value
            val playing = MediaState.isPlaying.collectAsState().value
            Column {
                cards.forEachIndexed { i, c ->
                    RenderDynamicCard(LocalContext.current, c, i, trackInfo = track, isPlaying = playing, onAppsClick = onAppsClick)
                }
            }
        }
    }

    /**
     * Null when no activity was started, so a missed launch fails the equality check instead of
     * throwing.
     */
    private fun startedPackage() = shadowOf(app).nextStartedActivity?.component?.packageName

    @Test fun appCardTapLaunchesItsApp() {
        install("com.example.mail")
        render(card(CardType.APP_LAUNCHER, "Mail") { intentPackage = "com.example.mail" })
        // Card titles are shown in capitals, so the "Mail" card is found by "MAIL".
        compose.onNodeWithText("MAIL").performClick()
        compose.waitForIdle()
        assertEquals("com.example.mail", startedPackage())
    }

    @Test fun appCardSwipeRunsItsAction() {
        install("com.example.maps")
        // The card has no intentPackage; the "RIGHT" swipe entry names the package to start.
        render(card(CardType.APP_LAUNCHER, "Mail") { swipeActions["RIGHT"] = "com.example.maps" })
        // Swipes from near the left edge to 200 dp over 300 ms across the whole content.
        compose.onRoot().performTouchInput { swipeRight(startX = 20f, endX = 200.dp.toPx(), durationMillis = 300) }
        compose.waitForIdle()
        assertEquals("com.example.maps", startedPackage())
    }

    @Test fun appCardDoubleTapLaunchesTheDoubleTapApp() {
        install("com.example.camera")
        // Double-tapping must open doubleTapPackage, a different app from the card's own.
        render(card(CardType.APP_LAUNCHER, "Mail") { doubleTapPackage = "com.example.camera" })
        compose.onNodeWithText("MAIL").performTouchInput { doubleClick() }
        compose.waitForIdle()
        assertEquals("com.example.camera", startedPackage())
    }

    @Test fun mediaCardShowsTrackAndItsButtonsSendKeys() {
        // With no active controller, the buttons are expected to reach the player as key events
        // through AudioManager, whose shadow records them.
        MediaState.activeController = null
        MediaState.updateTrack("Song", "Singer", null)
        render(card(CardType.MUSIC_CONTROL, "Music"))
        compose.onNodeWithText("SONG").assertExists()
        compose.onNodeWithText("SINGER").assertExists()
        // play/pause: the 48dp icon at the top right; next: the right one of the two 32dp buttons
        compose.onRoot().performTouchInput { click(Offset(width - 40.dp.toPx(), 40.dp.toPx())) }
        compose.onRoot().performTouchInput { click(Offset(width - 36.dp.toPx(), (124 - 36).dp.toPx())) }
        compose.waitForIdle()
        val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only key-down events are kept, so each button press counts once, in the order tapped.
        val keys = shadowOf(am).dispatchedMediaKeyEvents.filter { it.action == KeyEvent.ACTION_DOWN }.map { it.keyCode }
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT), keys)
    }

    @Test fun notificationCardShowsCounts() {
        // Listing a component of this app's package as an enabled notification listener makes the
        // card treat access as granted.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app.packageName, "${app.packageName}.Listener").flattenToString())
        NotificationState.updateCounts(mapOf("com.example.chat" to 3))
        NotificationState.post("com.example.chat", "k1", "Ada", "hello")
        render(card(CardType.NOTIFICATION, "Alerts"))
        // Both the chat app's count of 3 and the posted title must show.
        compose.onNodeWithText("3").assertExists()
        compose.onNodeWithText("Ada").assertExists()
    }

    @Test fun notificationCardListsOnceAccessIsGrantedAndTheUserComesBack() {
        // An empty setting means no access, so the card shows a grant prompt in place of the list.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
        NotificationState.post("com.example.chat", "k2", "Bob", "hi")
        render(card(CardType.NOTIFICATION, "Alerts"))
        compose.onNodeWithText("TAP TO GRANT\nNOTIFICATION ACCESS").performClick()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app.packageName, "${app.packageName}.Listener").flattenToString())
        @Suppress("UNCHECKED_CAST")
        val scenario = (compose as AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, *>).activityRule.scenario
        scenario.moveToState(Lifecycle.State.CREATED)   // the settings screen over the launcher, then back
        compose.waitForIdle()
        scenario.moveToState(Lifecycle.State.RESUMED)
        // After resuming, the card must check access again and list the notification posted
        // earlier.
        compose.onNodeWithText("Bob").assertExists()
    }

    @Test fun systemCardReadsTheRamOnceItIsSwitchedOn() {
        // Total memory is 8 GiB and 3 GiB is available, so 8 − 3 = 5.0 of 8.0 GiB is in use.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30; availMem = 3L shl 30 })
        val showRam = mutableStateOf(false)
        compose.setContent { WelbebexTheme { SystemStatusWidget(app, showRam = showRam.value) } }
        // The RAM line is switched on after the first composition, so the reading must happen on
        // that change and not only at start.
        showRam.value = true
        compose.onNodeWithText("5.0/8.0G").assertExists()
    }

    @Test fun widgetCardLongPressRunsTheLatestCallback() {
        val layout = mutableStateOf("first")
        var pressed = ""
        // Each composition makes a new callback that captures the layout value of that moment.
        compose.setContent { val now = layout.value; WidgetCard(widgetId = 1, cornerRadius = 12, onLongPress = { pressed = now }) }
        compose.onRoot().performTouchInput { longClick() }
        layout.value = "second"
        compose.waitForIdle()
        compose.onRoot().performTouchInput { longClick() }
        compose.waitForIdle()
        // The second long press must run the callback from after the change, not the one captured
        // first.
        assertEquals("second", pressed)
    }

    @Test fun otherCardTypesRenderAndAppDrawerAsksForTheAppList() {
        var appsAsked = false
        // Each remaining card type is rendered with its own height to show that it composes
        // without failing.
        render(
            card(CardType.APP_DRAWER, "Apps") { gridSpanY = 1 },
            card(CardType.SYSTEM, "System") { gridSpanY = 2 },
            card(CardType.GALLERY_CAROUSEL, "Gallery") { gridSpanY = 1 },
            card(CardType.WIDGET, "Widget") { gridSpanY = 1 },
            card(CardType.DIAL, "Dial") { gridSpanY = 2 },
            card(CardType.COMMS, "Comms") { gridSpanY = 2; commsApps = mutableListOf("com.example.chat") },
            onAppsClick = { appsAsked = true }
        )
        // Tapping the app drawer card must call onAppsClick.
        compose.onNodeWithText("APPS").performClick()
        compose.waitForIdle()
        assertTrue(appsAsked)
        compose.onNodeWithText("DIAL").assertExists()
        compose.onNodeWithText("COMMS").assertExists()
    }
}
