/*
 * Robolectric UI tests that render MainActivityContent and drive the engineering panel through
 * semantics lookups, injected touches and back presses. The panel opens and closes through the
 * shared showPanel state. Before each test, fresh nulls the cached singletons so preferences, OBD
 * and the layout database are rebuilt for that test. launch must compose before any interaction.
 * openDeck sets showPanel first, so the panel opens at its Interface tab, then presses Back once
 * to reach the tab deck. Results are checked in the UI and also read directly from
 * UserPreferences, LayoutManager, the content resolver or a rendered bitmap.
 */
package com.welbebex.launcher.ui.screens

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.MainActivityContent
import com.welbebex.launcher.data.LayoutManager
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.data.db.LayoutDatabase
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexThemeType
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
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics makes drawToBitmap produce real pixels for the accent-colour check, and the
 * fixed 411×891 dp xxhdpi screen keeps the dp-based tap positions on their targets.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class EngineeringPanelTest {
    /**
     * Content is hosted in a plain ComponentActivity, so shadowOf(compose.activity) can see
     * started activities and deliver results to it.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * MainActivityContent receives this same state object: the tests set it to open the panel and
     * read it to confirm the panel closed.
     */
    private val showPanel = mutableStateOf(false)
    private val showTutorial = mutableStateOf(false)
    /**
     * Written from inside composition at launch; it stays Unspecified until launch has composed.
     */
    private var bluePrimary = Color.Unspecified

    @Before fun fresh() {
        // Setting each static instance field to null makes the next getInstance build a new
        // object, so no state from an earlier test in the same JVM carries over.
        listOf(OBDManager::class.java to "INSTANCE", UserPreferences::class.java to "instance", LayoutDatabase::class.java to "INSTANCE")
            .forEach { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, null) }
        // DriveModeManager is not reset through reflection; disable() is called before the content
        // collects isDriveMode().
        DriveModeManager.disable()
    }

    /** The root as MainActivity shows it, in the theme the stored setting names. */
    private fun launch() {
        compose.setContent {
            val prefs = UserPreferences.getInstance(app)
            // An extra BLUE theme is composed only to read its primary colour, which the
            // accent-bar pixel check compares against.
            WelbebexTheme(WelbebexThemeType.BLUE) { bluePrimary = WelbebexTheme.colors.primary }
            // valueOf throws on a stored name that is not an enum constant, and runCatching then
            // falls back to ORANGE.
            WelbebexTheme(themeType = runCatching { WelbebexThemeType.valueOf(prefs.selectedTheme) }.getOrDefault(WelbebexThemeType.ORANGE)) {
                MainActivityContent(
                    isAuthorized = true, showAppList = mutableStateOf(false), showDriveMode = mutableStateOf(false),
                    isDriveMode = DriveModeManager.isDriveMode().collectAsState(), prefs = prefs, context = app,
                    showEngineeringPanel = showPanel, engineeringInitialSection = mutableStateOf("INTERFACE"),
                    showTutorial = showTutorial
                )
            }
        }
        // The first frame has to settle before hide() is called on the overlay.
        compose.waitForIdle()
        AlazSignature.hide()   // the 5% easter egg would take the first tap
    }

    /**
     * Goes through the activity's back dispatcher, the same path as a system Back. It waits for
     * idle so the next lookup sees the recomposed tree.
     */
    private fun back() { compose.activity.onBackPressedDispatcher.onBackPressed(); compose.waitForIdle() }
    /**
     * performScrollTo brings items in scrolling lists on screen before the click. The substring
     * flag lets a partial label match.
     */
    private fun tap(text: String, substring: Boolean = false) { compose.onNodeWithText(text, substring).performScrollTo().performClick(); compose.waitForIdle() }

    /** Opened, as MainActivity opens it, at the Interface tab; Back leads to the deck. */
    private fun openDeck() { showPanel.value = true; launch(); back() }

    @Test fun sidebarButtonOpensThePanelWhoseSettingsApplyAndBackClosesIt() {
        launch()
        // The sidebar's bottom settings button (80 dp wide rail, 60 dp button above 16 dp padding).
        val h = compose.onRoot().fetchSemanticsNode().size.height
        // Worked example: x = 40 dp is the middle of the 80 dp rail, and y = h − (16 dp padding +
        // 30 dp half-button) = h − 46 dp, the centre of the bottom button.
        compose.onRoot().performTouchInput { click(Offset(40.dp.toPx(), h - 46.dp.toPx())) }
        compose.waitForIdle()
        tap("BLUE")                                            // the Interface tab's theme list
        back()
        compose.onNodeWithText("SETTINGS").assertExists()
        // The Interface tile's accent bar (its first 6 dp) takes the theme's primary colour.
        val tile = compose.onNodeWithText(WelbebexStrings.tabInterface).fetchSemanticsNode().boundsInWindow
        // 3 dp is the middle of the 6 dp accent bar, and the pixel is sampled on the tile's
        // vertical centre.
        val barX = tile.left + with(compose.density) { 3.dp.toPx() }
        // The ARGB values must match exactly, so this only passes if the BLUE choice has
        // recoloured the deck once Back returned to it.
        assertEquals(bluePrimary.toArgb(), compose.activity.window.decorView.drawToBitmap().getPixel(barX.toInt(), tile.center.y.toInt()))

        tap(WelbebexStrings.tabSidebar)
        tap(WelbebexStrings.sidebarSide, substring = true)
        // The width slider is located by its 60..160 progress range rather than by a label.
        // SetProgress(120f) sets the width that the final assertion checks.
        compose.onNode(SemanticsMatcher("width slider") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == 60f..160f })
            .performSemanticsAction(SemanticsActions.SetProgress) { it(120f) }
        back()
        tap(WelbebexStrings.tabHardware)
        tap("STRONG")
        back()
        // The deck must reflect the STRONG choice in a text containing HAPTIC: STRONG.
        compose.onNodeWithText("HAPTIC: STRONG", substring = true).assertExists()
        // From the deck, Back closes the whole panel, which must clear showPanel.
        back()
        assertFalse(showPanel.value)
        compose.onNodeWithText("SETTINGS").assertDoesNotExist()
        // The sidebar now runs 120 dp wide along the right edge.
        val files = compose.onNodeWithContentDescription("Files").fetchSemanticsNode().boundsInRoot.center.x
        val width = compose.onRoot().fetchSemanticsNode().size.width
        // Worked example: a 120 dp rail on the right edge has its centre 60 dp from that edge.
        // With a root spanning the 411 dp screen at 3 px/dp, that is 1233 − 180 = 1053 px, with 1
        // px tolerance.
        assertEquals(width - with(compose.density) { 60.dp.toPx() }, files, 1f)
    }

    @Test fun reorderedDeckKeepsItsOrder() {
        openDeck()
        tap("REORDER")
        // Each move shifts the item by one place, so after this first move INTERFACE sits at index
        // 1. The second click therefore uses index [1] to move it again.
        compose.onAllNodesWithContentDescription("MOVE RIGHT")[0].performClick()   // INTERFACE one step right
        compose.waitForIdle()
        compose.onAllNodesWithContentDescription("MOVE RIGHT")[1].performClick()   // and once more
        compose.waitForIdle()
        // Dropping the cached instance forces getInstance to read from storage, so the assertion
        // checks the saved order and not an in-memory list.
        UserPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        assertEquals(listOf("SIDEBAR", "VEHICLE", "INTERFACE", "APPS", "HARDWARE", "DATA", "TERMINAL"),
            UserPreferences.getInstance(app).engineeringPriorityList)
    }

    @Test fun savedPresetComesBackAfterTheLayoutIsReset() {
        // Seeds the stored layout with a single card, the first default card retitled MY DECK. The
        // preset saved from it is what P1 must restore after the reset.
        LayoutManager(app).saveLayout(listOf(LayoutManager(app).getLayout().first().copy(title = "MY DECK")))
        openDeck()
        tap("DATA SYSTEMS")
        // onNode needs exactly one match, so this fails if the Data screen shows more than one
        // text field.
        compose.onNode(hasSetTextAction()).performTextInput("P1")
        tap(WelbebexStrings.saveCurrentLayout)
        back()
        tap(WelbebexStrings.tabHardware)
        tap(WelbebexStrings.resetLayout)                       // back to the default cards
        compose.onNodeWithText("MY DECK").assertDoesNotExist()
        compose.onNodeWithText("NEW CARD").assertExists()
        back()
        tap("DATA SYSTEMS")
        tap("P1")
        compose.onNodeWithText("MY DECK").assertExists()
        // The stored layout must hold exactly the restored card, not that card added to the
        // defaults.
        assertEquals(listOf("MY DECK"), LayoutManager(app).getLayout().map { it.title })
    }

    @Test fun pickedSidebarLogoKeepsItsReadAccess() {
        openDeck()
        tap(WelbebexStrings.tabSidebar)
        tap(WelbebexStrings.sidebarLogoSelect)
        val logo = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1000")
        val activity = shadowOf(compose.activity)                         // the photo picker answers
        // Answers the intent the screen just started for a result with RESULT_OK and the chosen
        // URI, as if a photo had been picked.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(logo))
        compose.waitForIdle()
        assertEquals(logo.toString(), UserPreferences.getInstance(app).sidebarLogoUri)
        // persistedUriPermissions lists only URIs whose permission was taken as persistable, and
        // this one must be the only entry.
        assertEquals(listOf(logo), app.contentResolver.persistedUriPermissions.map { it.uri })   // still readable after a restart
    }

    @Test fun panelQuestionMarkShowsTheTutorialAgain() {
        openDeck()
        tap("?")
        // The ? button must set the shared showTutorial state, and the page counter shows that the
        // tutorial has actually rendered.
        assertTrue(showTutorial.value)
        compose.onNodeWithText("1 / ", substring = true).assertExists()   // the tutorial's page counter
    }
}
