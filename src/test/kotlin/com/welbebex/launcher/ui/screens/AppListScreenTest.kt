/*
 * Renders the launcher's home screen with its app list against packages installed in Robolectric,
 * and checks listing, hiding, search, launching, the grid view by department, closing with back,
 * and adding an app shortcut to the sidebar. Shared helpers install launcher apps and clear the
 * singletons that hold preferences, the OBD link and the cached app list, so each test starts from
 * the same three apps with one hidden. The app list's visibility is a state the test owns and
 * reads back after a launch or back press.
 */
package com.welbebex.launcher.ui.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.MainActivityContent
import com.welbebex.launcher.data.AppRepository
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.services.obd.OBDManager
import com.welbebex.launcher.ui.theme.WelbebexStrings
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

/** Installs [pkg] with one launcher activity, "[pkg].Main", labelled [label]. */
internal fun installLauncherApp(context: Context, pkg: String, label: String) {
    // The activity name is the package plus ".Main"; its MAIN/LAUNCHER filter is what makes the
    // app show up as launchable.
    val activity = ComponentName(pkg, "$pkg.Main")
    shadowOf(context.packageManager).apply {
        installPackage(PackageInfo().apply {
            packageName = pkg
            // nonLocalizedLabel gives the label the list shows without needing string resources.
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        addActivityIfNotPresent(activity)
        addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}

/** Clears the singletons the home screen, the app list and search keep between tests. */
internal fun resetLauncherSingletons() {
    // cachedApps is cleared so the app list is read again from the package manager with this
    // test's installs.
    listOf(OBDManager::class.java to "INSTANCE", UserPreferences::class.java to "instance", AppRepository::class.java to "cachedApps")
        .forEach { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, null) }
    // Drive mode lives on in DriveModeManager between tests, so it is switched off here as well.
    DriveModeManager.disable()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppListScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so after resetLauncherSingletons it returns the new UserPreferences rather than
     * one kept from before.
     */
    private val prefs get() = UserPreferences.getInstance(context)
    /**
     * Passed into MainActivityContent, so the test sees the list close when the screen sets it to
     * false.
     */
    private val showAppList = mutableStateOf(true)

    @Before fun fresh() {
        resetLauncherSingletons()
        installLauncherApp(context, "com.google.android.apps.maps", "Maps")
        installLauncherApp(context, "com.whatsapp", "WhatsApp")
        installLauncherApp(context, "org.example.diary", "Diary")
        // Diary is installed but hidden, so the list must leave it out.
        prefs.toggleHiddenApp("org.example.diary", true)
    }

    /** The home screen; with [settings], the settings panel open at that section. */
    private fun showHome(settings: String? = null) {
        compose.setContent {
            WelbebexTheme {
                // The settings panel is open only when a section is given; otherwise INTERFACE is
                // passed as the initial section.
                MainActivityContent(
                    isAuthorized = true, showAppList = showAppList, showDriveMode = mutableStateOf(false),
                    isDriveMode = DriveModeManager.isDriveMode().collectAsState(), prefs = prefs,
                    context = context, showEngineeringPanel = mutableStateOf(settings != null),
                    engineeringInitialSection = mutableStateOf(settings ?: "INTERFACE"), showTutorial = mutableStateOf(false)
                )
            }
        }
        compose.waitForIdle()
        AlazSignature.hide()   // the quote overlay comes up at random on start and would take the taps
    }

    @Test fun listShowsLaunchableAppsLessHiddenFiltersAndLaunchesTheTappedOne() {
        showHome()
        // Waits up to 5 seconds because the apps may not be listed on the first frame.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("WhatsApp").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Maps").assertExists()
        compose.onNodeWithText("Diary").assertDoesNotExist()

        // "wtsp" is not a substring of "WhatsApp", yet WhatsApp must still match while Maps drops
        // out.
        compose.onNode(hasSetTextAction()).performTextInput("wtsp")
        compose.onNodeWithText("Maps").assertDoesNotExist()
        compose.onNodeWithText("WhatsApp").performClick()
        compose.waitForIdle()

        // Tapping starts the app's Main activity and sets showAppList to false.
        val launched = shadowOf(compose.activity).nextStartedActivity
        assertEquals(ComponentName("com.whatsapp", "com.whatsapp.Main"), launched.component)
        assertFalse(showAppList.value)
    }

    @Test fun gridModeShowsDepartmentsAndBackClosesTheList() {
        // GRID is saved before the screen is shown, so the list opens in grid view with department
        // headings.
        prefs.updateAppListViewMode("GRID")
        showHome()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("NAVIGASYON").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("MESAJLAŞMA").assertExists()
        compose.onNodeWithText("Maps").assertExists()

        // A system back press while the list is open must set showAppList to false.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertFalse(showAppList.value)
    }

    // Robolectric loops over a Dialog holding a text field in a window wider than 320 dp
    // (robolectric/robolectric#8460), so the picker opens in a narrow phone.
    @Config(qualifiers = "w320dp-h891dp-xxhdpi")
    @Test fun pickedAppBecomesASidebarShortcut() {
        // The app list stays closed so the settings panel's sidebar section is what is on screen.
        showAppList.value = false
        showHome(settings = "SIDEBAR")
        // Scrolls the add-shortcut button into view before tapping it, since it may sit below the
        // visible part of the section.
        compose.onNodeWithText(WelbebexStrings.addShortcut).performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("WhatsApp").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("WhatsApp").performClick()
        compose.waitForIdle()

        // The shortcut is stored as "APP:" plus the package name; the picker then closes and the
        // sidebar shows the app's label in capitals.
        assertTrue("APP:com.whatsapp" in prefs.sidebarWidgets)
        compose.onNodeWithText(WelbebexStrings.selectApp).assertDoesNotExist()
        compose.onNodeWithText("WHATSAPP").assertExists()
    }
}
