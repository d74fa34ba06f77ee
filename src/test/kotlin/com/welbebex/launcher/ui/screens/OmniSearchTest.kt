/*
 * Robolectric tests for OmniSearchScreen. They cover finding and launching an app by a loose name
 * from the sidebar, computing an arithmetic answer and copying it, finding and calling a contact,
 * and the web and map rows shown for a query that matches nothing. fresh resets the launcher
 * singletons and installs two launcher apps before each test. Most tests compose OmniSearchScreen
 * alone through openSearch; the first composes the whole MainActivityContent and opens search from
 * the rail. search types a query and polls for an expected text, retyping the query once if the
 * first wait times out.
 */
package com.welbebex.launcher.ui.screens

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.MainActivityContent
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.stubs.ContactsProviderStandIn
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.util.AlazSignature
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class OmniSearchTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before fun fresh() {
        resetLauncherSingletons()
        // Two installed apps, so a loose query has to pick one and leave the other out.
        installLauncherApp(context, "org.example.calculator", "Calculator")
        installLauncherApp(context, "org.example.camera", "Camera")
    }

    /**
     * onDismiss does nothing, because these tests never check how the screen closes on its own.
     */
    private fun openSearch() = compose.setContent { WelbebexTheme { OmniSearchScreen(onDismiss = {}) } }

    private fun search(query: String, expected: String) {
        // onNode needs exactly one node with a SetText action, so a second text field would fail
        // the lookup.
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput(query)
        val shown = { compose.onAllNodesWithText(expected).fetchSemanticsNodes().isNotEmpty() }
        // Under Robolectric the first search of a run now and then never comes back (no IO work
        // left, the panel stays on its searching line); typing the query again runs a fresh one.
        try { compose.waitUntil(5_000, shown) } catch (_: ComposeTimeoutException) {
            println("OmniSearchTest: no answer to \"$query\" in 5 s, typed again")
            // The field is cleared before the query is typed again, so the retried text is not
            // appended to the first. The second wait has no catch, so another timeout fails the
            // test.
            field.performTextReplacement("")
            field.performTextInput(query)
            compose.waitUntil(5_000, shown)
        }
    }

    @Test fun sidebarSearchFindsAnAppByAFuzzyNameAndLaunchesIt() {
        val prefs = UserPreferences.getInstance(context)
        compose.setContent {
            WelbebexTheme {
                MainActivityContent(
                    isAuthorized = true, showAppList = mutableStateOf(false), showDriveMode = mutableStateOf(false),
                    isDriveMode = DriveModeManager.isDriveMode().collectAsState(), prefs = prefs,
                    context = context, showEngineeringPanel = mutableStateOf(false),
                    engineeringInitialSection = mutableStateOf("INTERFACE"), showTutorial = mutableStateOf(false)
                )
            }
        }
        compose.waitForIdle()
        AlazSignature.hide()   // the quote overlay comes up at random on start and would take the taps
        // SEARCH is the rail button below FILES (80 dp tall, 4 dp apart); the app list never opened.
        compose.onNodeWithContentDescription("Files").performTouchInput { click(center + Offset(0f, 84.dp.toPx())) }
        compose.onNodeWithText(WelbebexStrings.omniSearchHint).assertExists()

        // The letters of clcltr appear in order in Calculator, while Camera has no l, so only
        // Calculator may be listed.
        search("clcltr", "Calculator")
        compose.onNodeWithText("Camera").assertDoesNotExist()
        compose.onNodeWithText("Calculator").performClick()
        val launched = shadowOf(compose.activity).nextStartedActivity
        assertEquals("org.example.calculator", launched.component?.packageName)

        // Back must close the search screen that the rail button opened.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        compose.onNodeWithText(WelbebexStrings.omniSearchHint).assertDoesNotExist()
    }

    @Test fun calculatorAnswersAndCopiesTheAnswer() {
        openSearch()
        // Worked example: 12 × (3 + 4) = 12 × 7 = 84. The row shows "= 84", but the clipboard must
        // receive only "84".
        search("12*(3+4)", "= 84")
        compose.onNodeWithText("= 84").performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("84", clipboard.primaryClip?.getItemAt(0)?.text)
    }

    @Test fun contactIsFoundAndCalled() {
        // Both permissions are granted up front, so the contact lookup runs and the call is
        // expected as ACTION_CALL.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
            .addContact(7, "Deniz Kaya", "+90 555 123 45 67", "deniz@example.org")
        openSearch()
        search("deniz", "Deniz Kaya")
        // The detail line must show the phone number and the email joined by " · ".
        compose.onNodeWithText("+90 555 123 45 67 · deniz@example.org").assertExists()
        compose.onNodeWithText("ARA").performClick()
        val call = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The tel: URI must carry the number exactly as stored, spaces included.
        assertEquals(Uri.parse("tel:+90 555 123 45 67"), call.data)
    }

    // The web and maps rows answer every query, so nonsense shows only them, not NoResults.
    @Test fun nonsenseGivesOnlyTheWebRows() {
        openSearch()
        search("qzxv", "\"qzxv\" — Google'da Ara")
        compose.onNodeWithText("\"qzxv\" — Haritada Ara").assertExists()
        // The apps section heading must be absent along with the no-results line.
        compose.onNodeWithText("── APPS").assertDoesNotExist()
        compose.onNodeWithText("\"qzxv\" İÇİN SONUÇ YOK").assertDoesNotExist()
    }
}
