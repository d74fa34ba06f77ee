/*
 * Robolectric tests for the home grid: moving, resizing and deleting cards in edit mode; the pure
 * placement rules in resolveMove and settleCards; the add-card dialog with widget binding;
 * per-card settings checked against rendered pixels; and fast-dial contacts. The helpers at and
 * centre turn grid cells into root pixel offsets. They use the bounds of the widest vertically
 * scrolling node and the stored cell size, so gestures land on chosen cells. cards() reads the
 * activity's HomeViewModel for assertions. fresh resets singletons and reseeds AlazSignature's
 * random, and show must compose the content before any helper touches nodes.
 */
package com.welbebex.launcher.ui.screens

import android.Manifest
import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.core.view.drawToBitmap
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.MainActivityContent
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.CardType
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.data.db.LayoutDatabase
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.services.WidgetHostManager
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.stubs.AppWidgetHostStandIn
import com.welbebex.launcher.stubs.ContactsProviderStandIn
import com.welbebex.launcher.ui.theme.ResourceMapper
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.util.AlazSignature
import java.util.Random
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * No class-level GraphicsMode is set; only the card-settings test turns NATIVE on, together with
 * its own screen width.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeGridEditTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Pixels per dp (3.0 at xxhdpi). It is a getter, so each read uses the current density.
     */
    private val d get() = compose.density.density

    @Before fun fresh() {
        // WidgetHostManager is reset as well, because the widget test writes its own host into
        // that singleton's field.
        listOf(OBDManager::class.java to "INSTANCE", UserPreferences::class.java to "instance",
            LayoutDatabase::class.java to "INSTANCE", WidgetHostManager::class.java to "INSTANCE").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        // A seed whose first roll keeps the quote overlay (5%) off the grid.
        (AlazSignature::class.java.getDeclaredField("random").apply { isAccessible = true }.get(null) as Random).setSeed(1)
    }

    private fun show() {
        compose.setContent {
            WelbebexTheme {
                MainActivityContent(
                    isAuthorized = true, showAppList = mutableStateOf(false), showDriveMode = mutableStateOf(false),
                    isDriveMode = DriveModeManager.isDriveMode().collectAsState(), prefs = UserPreferences.getInstance(app),
                    context = app, showEngineeringPanel = mutableStateOf(false),
                    engineeringInitialSection = mutableStateOf("INTERFACE"), showTutorial = mutableStateOf(false)
                )
            }
        }
        compose.waitForIdle()
    }

    /**
     * An activity-scoped provider returns the same HomeViewModel the UI edits. toList copies it,
     * so a captured list does not change with later edits.
     */
    private fun cards() = ViewModelProvider(compose.activity)[HomeViewModel::class.java].cardList.toList()
    /**
     * first throws if the layout has no card of that type.
     */
    private fun card(type: CardType) = cards().first { it.type == type }
    private fun click(text: String, scroll: Boolean = false) {
        compose.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick(); compose.waitForIdle()
    }
    private fun touch(block: TouchInjectionScope.() -> Unit) { compose.onRoot().performTouchInput(block); compose.waitForIdle() }
    /**
     * Long-pressing column 5 (the last of six), row 1 at half a cell in relies on that cell being
     * empty in the default layout.
     */
    private fun editMode() = touch { longClick(at(5.5f, 1f)) }                   // an empty cell

    /** Root position of grid cell (col, row) moved by (dx, dy) dp: the grid fills the home column inside its 16dp sides. */
    private fun at(col: Float, row: Float, dx: Float = 0f, dy: Float = 0f): Offset {
        // When several vertically scrolling nodes exist, the widest one is taken as the home grid.
        val b = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .fetchSemanticsNodes().maxBy { it.boundsInRoot.width }.boundsInRoot
        // Worked example: at 411 dp and 3 px/dp a grid 1233 px wide gives (1233 − 96) / 6 = 189.5
        // px per column. Rows use gridCellSizeDp instead, so row height does not depend on the
        // column width.
        val cellW = (b.width - 32 * d) / 6
        return Offset(b.left + (16 + dx) * d + col * cellW, b.top + (row * UserPreferences.getInstance(app).gridCellSizeDp + dy) * d)
    }
    /**
     * Uses the middle of the span; for example, a 2×2 card at column 1, row 3 maps to at(2f, 4f).
     */
    private fun centre(c: CardConfig, dx: Float = 0f) = at(c.gridCol + c.gridSpanX / 2f, c.gridRow + c.gridSpanY / 2f, dx)
    private fun drag(from: Offset, cols: Int, rows: Int) {
        // The distance comes from the cell offset alone, so negative counts drag left or up. It is
        // applied in eight equal moves between down and up, not as one jump.
        val by = at(cols.toFloat(), rows.toFloat()) - at(0f, 0f)
        touch { down(from); repeat(8) { moveBy(by / 8f) }; up() }
    }

    private fun assertNoOverlap(cards: List<CardConfig>) {
        // Each visible card is expanded into its (col, row) cells; a shared cell makes the set
        // smaller than the list. Hidden cards claim no cells.
        val cells = cards.filter { it.isVisible }.flatMap { c ->
            (c.gridCol until c.gridCol + c.gridSpanX).flatMap { x -> (c.gridRow until c.gridRow + c.gridSpanY).map { x to it } }
        }
        assertEquals(cells.size, cells.toSet().size)
    }

    @Test fun editModeMovesResizesAndDeletesCardsWithoutOverlapAndTheLayoutOutlivesARestart() {
        show()
        assertNoOverlap(cards())                       // the default layout (the dial card used to cover the alerts card)
        editMode()
        compose.onNodeWithText("DONE").assertExists()
        fun dial() = card(CardType.DIAL)
        // The grab point is 30 dp below the centre, which keeps it off the ✕ and settings buttons
        // that sit 22 dp left and right of the centre.
        fun moveDial(col: Int, row: Int) = dial().let { drag(centre(it) + Offset(0f, 30 * d), col - it.gridCol, row - it.gridRow) }
        moveDial(0, 0)
        assertEquals(listOf(0, 0), listOf(dial().gridCol, dial().gridRow)); assertNoOverlap(cards())
        // The resize handles are grabbed 12 dp inside the right edge and then the bottom edge.
        // They are dragged 2 columns right and then 2 rows down.
        dial().let { drag(at(it.gridCol + it.gridSpanX + 0f, it.gridRow + it.gridSpanY / 2f, dx = -12f), 2, 0) }  // right edge
        dial().let { drag(at(it.gridCol + it.gridSpanX / 2f, it.gridRow + it.gridSpanY + 0f, dy = -12f), 0, 2) }  // bottom edge
        // Worked example: a 4×5 result means the dial started at 2×3, with 2 + 2 columns and 3 + 2
        // rows.
        assertEquals(listOf(4, 5), listOf(dial().gridSpanX, dial().gridSpanY)); assertNoOverlap(cards())
        moveDial(2, 0)                                 // a changed card drags from where it now is
        assertEquals(listOf(2, 0), listOf(dial().gridCol, dial().gridRow)); assertNoOverlap(cards())

        touch { click(centre(dial(), dx = -22f)) }     // its ✕
        val left = cards()
        assertTrue(left.none { it.type == CardType.DIAL }); assertNoOverlap(left)
        // Checks the compaction: each remaining card is on row 0 or rests directly on a card whose
        // column range overlaps its own.
        left.forEach { c ->                            // compacted: each card is on the top row or on another card
            assertTrue(c.gridRow == 0 || left.any { o -> o.gridRow + o.gridSpanY == c.gridRow &&
                o.gridCol < c.gridCol + c.gridSpanX && c.gridCol < o.gridCol + o.gridSpanX })
        }
        click("DONE")
        compose.onNodeWithText("DONE").assertDoesNotExist()
        // A new HomeViewModel is built from storage rather than taken from the activity, so a
        // match shows the layout was saved.
        assertEquals(left, HomeViewModel(app).cardList.toList())   // a restart reads the same layout back
    }

    @Test fun gridRulesKeepTheMovedCardAndSettleOthersUpInTheirColumn() {
        fun c(col: Int, row: Int, w: Int, h: Int, visible: Boolean = true) = CardConfig(type = CardType.APP_LAUNCHER, title = "",
            iconName = "", colorName = "", gridSpanX = w, gridSpanY = h, gridCol = col, gridRow = row, gridInitialized = true, isVisible = visible)
        val (a, b, e) = listOf(c(0, 0, 2, 2), c(0, 2, 2, 2), c(1, 4, 2, 1))
        // Worked example: a 2-wide card at column 5 would cover columns 5 and 6 of a 6-column
        // grid, so no move is returned.
        assertNull(resolveMove(a, 5, 0, listOf(a, b, e)))                    // past the right edge
        // Moving b to (0,1): b keeps rows 1–2, a is pushed to row 3, and e shares column 1 with a,
        // so it drops to row 5. The result follows the input order a, b, e.
        assertEquals(listOf(0 to 3, 0 to 1, 1 to 5),                         // b stays, a goes below b, then e below a
            resolveMove(b, 0, 1, listOf(a, b, e))!!.map { it.gridCol to it.gridRow })
        val hidden = c(4, 0, 2, 3, visible = false)                          // claims no cells
        // Traced: a rises from row 3 to row 0. The 1×1 card in column 4 rises to row 0, because
        // the hidden card blocks nothing. e covers columns 1–2 and stops under a at row 2. The
        // hidden card stays at its row 0.
        assertEquals(listOf(0, 0, 2, 0), settleCards(listOf(a.copy(gridRow = 3), c(4, 5, 1, 1), e, hidden)).map { it.gridRow })
    }

    @Test fun addCardDialogAddsAnAppCardAndAWidgetWhoseIdIsFreedOnCancel() {
        // Registering this provider with the shadow AppWidgetManager is what makes World Clock
        // appear in the widget picker.
        val clock = AppWidgetProviderInfo().apply {
            provider = ComponentName("com.example.clock", "com.example.clock.Widget"); minWidth = 180; minHeight = 110
            providerInfo = ActivityInfo().apply {
                packageName = "com.example.clock"; name = provider.className; nonLocalizedLabel = "World Clock"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.clock" }
            }
        }
        val widgets = shadowOf(AppWidgetManager.getInstance(app)).apply { addInstalledProvider(clock) }
        val host = AppWidgetHostStandIn(app, WidgetHostManager.HOST_ID)
        // Replaces the host inside the WidgetHostManager singleton, so the ids the launcher
        // allocates are recorded in host.allocated.
        WidgetHostManager::class.java.getDeclaredField("host").apply { isAccessible = true }.set(WidgetHostManager.getInstance(app), host)
        show(); editMode()
        click("ADD"); click("INITIALIZE")
        // A second APP_LAUNCHER card must appear after INITIALIZE, placed without covering another
        // card.
        assertEquals(2, cards().count { it.type == CardType.APP_LAUNCHER }); assertNoOverlap(cards())

        click("ADD"); click("WIDGET"); click("SELECT WIDGET →")
        // The provider list can arrive after idle, so the test polls for up to 5 s.
        compose.waitUntil(5000) { compose.onAllNodesWithText("World Clock").fetchSemanticsNodes().isNotEmpty() }
        click("World Clock"); click("EKLE")            // not allowed to bind: the system asks, and the user refuses
        val ask = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.intent.action)
        shadowOf(compose.activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        compose.waitForIdle()
        // The id allocated for the refused bind request must have been released, leaving nothing
        // allocated.
        assertTrue(host.allocated.isEmpty())
        widgets.setAllowedToBindAppWidgets(true)
        click("World Clock"); click("EKLE")
        val widget = card(CardType.WIDGET)
        // After a direct bind, the only live id must be the new card's.
        assertEquals(setOf(widget.appWidgetId), host.allocated)
        assertEquals("com.example.clock", widget.widgetProviderPackage); assertNoOverlap(cards())
        // Walks the whole View tree recursively, because the AppWidgetHostView sits inside the
        // Compose hierarchy rather than in the semantics tree.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        assertTrue(views(compose.activity.window.decorView).any { it is AppWidgetHostView && it.appWidgetId == widget.appWidgetId })
    }

    // Native graphics loop on a text field in a dialog wider than 320dp (robolectric#8460).
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w320dp-h891dp-xxhdpi")
    fun cardSettingsGiveTheRenderedCardItsColourIconOpacityAndSwipe() {
        val maps = ComponentName("com.example.maps", "com.example.maps.Main")
        // The maps app gets a MAIN/LAUNCHER activity so the swipe-action app list can offer it.
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        show()
        val c = card(CardType.APP_LAUNCHER)
        // Adding the root's window position turns root offsets into bitmap coordinates.
        val o = compose.onRoot().fetchSemanticsNode().positionInWindow
        fun px(b: Bitmap, p: Offset) = b.getPixel((p + o).x.toInt(), (p + o).y.toInt())
        val face = at(c.gridCol + 0f, c.gridRow + 0f, 16f, 16f)             // plain card face, clear of icon and title
        fun iconPixels(b: Bitmap): Set<Int> {                             // the icon box's pixels darker than the face
            // Samples a 48 dp square starting 68 dp left of the card's right edge and 20 dp down.
            // lum sums R+G+B (0..765), and a pixel counts as icon if it is under 80% of the face's
            // lum.
            val corner = at(c.gridCol + c.gridSpanX + 0f, c.gridRow + 0f, -68f, 20f); val n = (48 * d).toInt()
            fun lum(p: Int) = (p shr 16 and 255) + (p shr 8 and 255) + (p and 255)
            return (0 until n * n).filter { lum(px(b, corner + Offset(it % n + 0f, it / n + 0f))) < 0.8 * lum(px(b, face)) }.toSet()
        }
        val before = iconPixels(compose.activity.window.decorView.drawToBitmap())

        compose.onNodeWithText("NEW CARD").performTouchInput { longClick() }; compose.waitForIdle()
        click("COLOR"); click("TEAL")
        compose.onAllNodesWithText("WELBEBEX ICON")[1].performClick(); compose.onNodeWithContentDescription("CAR").performClick()
        // The only node with a SetProgress action here is the opacity slider. 0.5 is the factor
        // used later in alpha.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        click("SWIPES", scroll = true); click("RIGHT")
        // The app list for the swipe action fills in asynchronously, so the test polls until a
        // maps entry shows.
        compose.waitUntil(5000) { compose.onAllNodesWithText("maps", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("maps", substring = true).onFirst().performClick()
        click("Save Actions"); click(WelbebexStrings.save)

        val shot = compose.activity.window.decorView.drawToBitmap()
        // The background is sampled in column 5, on the card's row, beside the card.
        val bg = px(shot, at(5.5f, c.gridRow + 0.5f))
        val alpha = UserPreferences.getInstance(app).globalCardOpacity * 0.5f
        val teal = ResourceMapper.getColor("Teal").toArgb()
        listOf(16, 8, 0).forEach { s ->                                  // teal at half the card opacity over the background
            val want = (teal shr s and 255) * alpha + (bg shr s and 255) * (1 - alpha)
            assertTrue("channel $s", abs((px(shot, face) shr s and 255) - want) < 8)
        }
        // The icon box must change in more than 1000 pixels, counting both pixels gained and
        // pixels lost.
        assertTrue((iconPixels(shot) - before).size + (before - iconPixels(shot)).size > 1000)   // the car, not the apps grid
        // A 120 dp rightward swipe over 300 ms on the card face must fire the RIGHT action chosen
        // above and start the maps app.
        compose.onRoot().performTouchInput { swipe(face, face + Offset(120 * d, 0f), 300) }
        compose.waitForIdle()
        assertEquals("com.example.maps", shadowOf(app).nextStartedActivity?.component?.packageName)
    }

    @Test fun fastDialEditAddsUpToEightContactsAndTheDialCardCallsThem() {
        val contacts = Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        (1L..9L).forEach { contacts.addContact(it, "Person $it", "+1555000$it") }
        show(); editMode()
        touch { click(centre(card(CardType.DIAL), dx = 22f)) }            // its settings button
        click("CONTACTS", scroll = true)
        val activity = shadowOf(compose.activity)
        // Each add starts the contact picker, and its answer is the content URI of contact id.
        for (id in 1L..8L) {                                              // the system contact picker answers
            click(WelbebexStrings.addContact, scroll = true)
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)))
            compose.waitForIdle()
        }
        compose.onNodeWithText("+15550008").assertExists()
        compose.onNodeWithText(WelbebexStrings.addContact).assertDoesNotExist()   // eight at most
        // The eighth X removes Person 8, which brings the add button back.
        compose.onAllNodesWithText("X")[7].performClick(); compose.waitForIdle()
        compose.onNodeWithText("Person 8").assertDoesNotExist()
        compose.onNodeWithText(WelbebexStrings.addContact).performScrollTo().assertExists()
        click(WelbebexStrings.close, scroll = true); click(WelbebexStrings.cancel); click("DONE")

        fun callOnTheRing(slot: Int): Intent? {   // hold the card, slide onto a contact of the ring around the screen's centre, release
            // Drains earlier started activities, so the returned intent is the one this gesture
            // caused.
            while (shadowOf(app).nextStartedActivity != null) Unit
            // Seven slots spaced 360/7° apart, clockwise from straight up. Worked example: slot 6
            // is about 308.6°, giving an offset of about (−0.78, −0.62) × 130 dp, which is up and
            // to the left of the screen's centre.
            val a = Math.toRadians(slot * 360.0 / 7)
            val on = Offset(sin(a).toFloat(), -cos(a).toFloat()) * (130 * d)
            // The 1 s hold comes before the move; passing 80% of the radius first keeps the slide
            // gradual up to the contact.
            touch { down(centre(card(CardType.DIAL))); advanceEventTime(1000); moveTo(center + on * 0.8f); moveTo(center + on); up() }
            return shadowOf(app).nextStartedActivity
        }
        callOnTheRing(0)                                                  // without CALL_PHONE the permission is asked first
        val ask = activity.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), ask.requestedPermissions.toList())
        // A denial must still lead to ACTION_DIAL for the first contact instead of a direct call.
        compose.activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.waitForIdle()
        shadowOf(app).nextStartedActivity.let { assertEquals(listOf(Intent.ACTION_DIAL, "tel:+15550001"), listOf(it.action, it.dataString)) }
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // With CALL_PHONE granted, slot 6 (the seventh contact) must be called directly with
        // ACTION_CALL.
        callOnTheRing(6)!!.let { assertEquals(listOf(Intent.ACTION_CALL, "tel:+15550007"), listOf(it.action, it.dataString)) }
    }
}
