/*
 * Drives MainActivityContent under Robolectric on a fixed phone-sized screen and checks what the
 * home screen shows and which states or launches each gesture triggers. The screen's flags live in
 * fields, so a test can assert that a flag turned true without rendering the screen it would open.
 * Before each test, the cached singletons are cleared and drive mode is turned off, so nothing
 * carries over from an earlier test. Each test saves a layout or preferences first and then calls
 * start, which composes the content and removes the random signature overlay before any taps;
 * restart recomposes it as a fresh start.
 */
package com.welbebex.launcher

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.CardType
import com.welbebex.launcher.data.LayoutManager
import com.welbebex.launcher.data.NavRoute
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.data.db.LayoutDatabase
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.util.AlazSignature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home screen behind the signature check, through MainActivityContent with MainActivity's states. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeScreenTest {
    /**
     * Hosts a plain ComponentActivity, so the content is set directly here instead of by
     * MainActivity.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * The same context feeds UserPreferences, LayoutManager and the Robolectric shadows that
     * record started activities.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * These three flags are passed straight into MainActivityContent; tests read them to see what
     * was asked for and reset them between steps.
     */
    private val showAppList = mutableStateOf(false)
    private val showDriveMode = mutableStateOf(false)
    private val showPanel = mutableStateOf(false)

    /**
     * The static instances outlive a test, so nulling them makes the next getInstance build a new
     * object over this test's storage.
     */
    @Before fun fresh() {
        // set(null, null) writes a static field, so no receiver object is needed.
        listOf(OBDManager::class.java to "INSTANCE", UserPreferences::class.java to "instance",
            LayoutDatabase::class.java to "INSTANCE").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        // Drive mode is global state; left on, it would start the next test on the drive screen.
        DriveModeManager.disable()
    }

    /**
     * intentPackage is the package a tap on an APP_LAUNCHER card starts, as the launch test
     * checks.
     */
    private fun card(type: CardType, title: String, pkg: String? = null) =
        CardConfig(type = type, title = title, iconName = "Apps", colorName = "Blue", intentPackage = pkg,
            gridSpanX = 3, gridSpanY = 2)   // the size CardRegistry gives a new card

    /** MainActivity's content as it starts; showTutorial as MainActivity builds it unless given. */
    private fun start(showTutorial: MutableState<Boolean>? = mutableStateOf(false)) {
        // Bumping this counter changes the key below, which throws away every remembered value
        // inside and composes the content as a new start.
        val starts = mutableIntStateOf(0)
        compose.setContent {
            WelbebexTheme {
                key(starts.intValue) {
                    // Read inside the key, so after a test clears the singleton, restart picks up
                    // an instance freshly loaded from storage.
                    val prefs = UserPreferences.getInstance(app)
                    MainActivityContent(
                        isAuthorized = true, showAppList = showAppList, showDriveMode = showDriveMode,
                        isDriveMode = DriveModeManager.isDriveMode().collectAsState(), prefs = prefs, context = app,
                        showEngineeringPanel = showPanel, engineeringInitialSection = mutableStateOf("INTERFACE"),
                        showTutorial = showTutorial ?: remember { mutableStateOf(!prefs.hasSeenTutorial) }
                    )
                }
            }
        }
        // Assigned only after setContent so it bumps this composition's counter; before start it
        // does nothing.
        restart = { starts.intValue++ }
        // Lets the first frame settle so the overlay is already up when it is hidden, then idles
        // again so the hide is applied before any input.
        compose.waitForIdle()
        AlazSignature.hide()   // the quote overlay comes up at random on start and would take the taps
        compose.waitForIdle()
    }
    /**
     * Stays a no-op until start has run.
     */
    private var restart: () -> Unit = {}

    @Test fun homeShowsTheSavedLayoutHeaderAndSidebar() {
        // Written synchronously with commit into the raw prefs file before start, so the first
        // composition reads it; the header shows it in upper case.
        app.getSharedPreferences("welbebex_prefs", 0).edit().putString("header_title", "Bridge").commit()
        // Saving before start means getLayout returns these cards and not the default layout.
        LayoutManager(app).saveLayout(listOf(card(CardType.APP_LAUNCHER, "Mail"), card(CardType.APP_DRAWER, "Apps")))
        start()
        compose.onNodeWithText("BRIDGE").assertExists()
        compose.onNodeWithText("MAIL").assertExists()
        compose.onNodeWithText("APPS").assertExists()
        compose.onNodeWithText("NEW CARD").assertDoesNotExist()   // not the default layout
        // Sidebar buttons carry no text, so they are found by content description.
        compose.onNodeWithContentDescription("Files").assertExists()
        compose.onNodeWithContentDescription("Navigation").assertExists()
    }

    @Test fun tappingAnAppCardLaunchesItsAppASwipeRunsItsAction() {
        // Gives each package a MAIN/LAUNCHER activity so the launch intents for both can resolve.
        listOf("com.example.mail", "com.example.maps").forEach { pkg ->
            val c = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(c)
            shadowOf(app.packageManager).addIntentFilterForActivity(c,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // A swipe action maps a direction key to the package it starts.
        LayoutManager(app).saveLayout(listOf(card(CardType.APP_LAUNCHER, "Mail", "com.example.mail")
            .apply { swipeActions["RIGHT"] = "com.example.maps" }))
        start()
        compose.onNodeWithText("MAIL").performClick()
        compose.waitForIdle()
        // nextStartedActivity pops the oldest recorded start, so each assertion consumes exactly
        // one launch and the second sees only the swipe's.
        assertEquals("com.example.mail", shadowOf(app).nextStartedActivity?.component?.packageName)
        // Starts at the card's left edge and moves 100dp right.
        compose.onNodeWithText("MAIL").performTouchInput { swipeRight(startX = 0f, endX = 100.dp.toPx()) }
        compose.waitForIdle()
        assertEquals("com.example.maps", shadowOf(app).nextStartedActivity?.component?.packageName)
    }

    /**
     * Four different inputs should each set showAppList; the drawer card is the only card, so its
     * APPS title is unique on the screen.
     */
    @Test fun flingHandleDrawerCardAndSidebarAppsAskForTheAppList() {
        LayoutManager(app).saveLayout(listOf(card(CardType.APP_DRAWER, "Apps")))
        start()
        // In order: a fast 600 px upward fling through the centre, the ALL APPS text, the drawer
        // card's title, and a tap at the sidebar's APPS position.
        val asks = listOf<() -> Unit>(
            { compose.onRoot().performTouchInput { swipeUp(startY = centerY + 300f, endY = centerY - 300f, durationMillis = 100) } },
            { compose.onNodeWithText("ALL APPS").performClick() },
            { compose.onNodeWithText("APPS").performClick() },
            { compose.onRoot().performTouchInput { click(Offset(40.dp.toPx(), height - 120.dp.toPx())) } }   // sidebar's APPS
        )
        // The flag is reset after each input so each one must set it on its own; the index in the
        // message names the input that failed.
        asks.forEachIndexed { i, ask ->
            ask()
            compose.waitForIdle()
            assertTrue("ask $i", showAppList.value)
            showAppList.value = false
            compose.waitForIdle()
        }
    }

    @Test fun sidebarButtonsOpenThePanelTheNavMenuAndDriveMode() {
        LayoutManager(app).saveLayout(listOf(card(CardType.APP_DRAWER, "Apps")))
        start()
        // 40dp in from the left edge, 46dp above the bottom of the root.
        compose.onRoot().performTouchInput { click(Offset(40.dp.toPx(), height - 46.dp.toPx())) }   // CTRL, at the bottom
        compose.waitForIdle()
        assertTrue(showPanel.value)
        showPanel.value = false
        compose.waitForIdle()

        // NAV: hold, and the radial menu opens; drag up to its DRIVE slot and let go.
        compose.onNodeWithContentDescription("Navigation").performTouchInput {
            // A one-second hold opens the radial menu, then two moves take the finger 120dp up in
            // total while it is still down.
            down(center); advanceEventTime(1000); moveBy(Offset(0f, -40.dp.toPx())); moveBy(Offset(0f, -80.dp.toPx()))
        }
        // The labels are checked while the finger is still down, before up() chooses the slot.
        compose.onNodeWithText("DRIVE").assertExists()
        compose.onNodeWithText("RELEASE TO SET COURSE").assertExists()
        compose.onNodeWithContentDescription("Navigation").performTouchInput { up() }
        compose.waitForIdle()
        assertTrue(showDriveMode.value)
    }

    /**
     * Two saved routes fill two slots, and the last slot holds the second one saved.
     */
    @Test fun theNavMenuSetsCourseForTheRouteUnderTheFinger() {
        LayoutManager(app).saveLayout(listOf(card(CardType.APP_DRAWER, "Apps")))
        UserPreferences.getInstance(app).saveNavRoute(NavRoute("Home", "Galip Dede Caddesi 12"))
        UserPreferences.getInstance(app).saveNavRoute(NavRoute("Work", "Istiklal Caddesi 5"))
        start()
        fun setCourseOnTheLastSlot(): String? {   // hold NAV, slide onto the last slot (240° on the ring around the screen's centre), let go
            val nav = compose.onNodeWithContentDescription("Navigation").fetchSemanticsNode().boundsInRoot.center
            compose.onRoot().performTouchInput {
                // A unit direction scaled to the 130dp ring radius; at xxhdpi (3 px per dp) that
                // is about (-338, 195) px from the centre.
                val slot = Offset(-0.866f, 0.5f) * 130.dp.toPx()
                // The press starts on the NAV button, then moves first to 80% of the way and then
                // onto the slot before release.
                down(nav); advanceEventTime(1000); moveTo(center + slot * 0.8f); moveTo(center + slot); up()
            }
            compose.waitForIdle()
            // The started intent's data is the geo query for the chosen route.
            return shadowOf(app).nextStartedActivity?.dataString
        }
        assertEquals("geo:0,0?q=" + Uri.encode("Istiklal Caddesi 5"), setCourseOnTheLastSlot())
        UserPreferences.getInstance(app).saveNavRoute(NavRoute("Work", "Buyukdere Caddesi 1"))   // edited; still two routes
        compose.waitForIdle()
        // The edited address is used without a restart, so the menu follows changes saved to the
        // preferences.
        assertEquals("geo:0,0?q=" + Uri.encode("Buyukdere Caddesi 1"), setCourseOnTheLastSlot())
        // Setting course from a route slot starts navigation but leaves drive mode closed.
        assertFalse(showDriveMode.value)
    }

    @Test fun tutorialShowsOnFirstStartOnlyAndItsDismissIsRemembered() {
        LayoutManager(app).saveLayout(listOf(card(CardType.APP_DRAWER, "Apps")))
        // With null, start builds showTutorial from hasSeenTutorial, which is false in fresh
        // storage, so the tutorial shows.
        start(showTutorial = null)
        compose.onNodeWithText("SKIP").performClick()   // skip
        compose.waitForIdle()
        compose.onNodeWithText("SKIP").assertDoesNotExist()

        // Dropping the cached instance forces a reload from storage, so the assertion proves the
        // dismissal was saved and not only kept in memory.
        UserPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        assertTrue(UserPreferences.getInstance(app).hasSeenTutorial)
        // The restart remembers showTutorial anew from the reloaded preferences, which now say the
        // tutorial was seen.
        restart()   // the next start
        compose.waitForIdle()
        // Finding the card proves the home screen was drawn, so the missing SKIP is not an empty
        // screen.
        compose.onNodeWithText("APPS").assertExists()
        compose.onNodeWithText("SKIP").assertDoesNotExist()
    }
}
