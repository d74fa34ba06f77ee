/*
 * Runs the real MainActivity through a Robolectric controller, with setup taking it to resumed and
 * visible and the main looper idled before each test. In the unsigned test build it shows only the
 * authorisation notice, yet a home-intent press and a memory trim still act on its state. Fields
 * and semantics are reached by reflection and by walking the view tree.
 */
package com.welbebex.launcher

import android.content.ComponentCallbacks2
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.DriveModeManager
import com.welbebex.launcher.ui.screens.iconCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    @Before fun start() {
        // Cleared before setup so the activity reads preferences from this test's storage.
        UserPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        controller.setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After fun stop() { controller.pause().stop().destroy() }

    @Test fun withoutASigningCertificateOnlyTheNoticeShows() {
        val content = controller.get().requireViewById<ViewGroup>(android.R.id.content)
        // The content's first child is the ComposeView, whose first child is the Compose root that
        // exposes the semantics tree.
        val root = (content.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
        // Unmerged nodes list every text separately, so the single-element list proves no other
        // text is on screen.
        val texts = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        assertEquals(listOf("This copy of the launcher is not authorised."), texts)
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun aHomePressReturnsToTheHomeScreenAndLeavesDriveMode() {
        // The activity keeps the flag in a private field, so reflection reaches the same state
        // object its content reads.
        val showAppList = MainActivity::class.java.getDeclaredField("showAppListState")
            .apply { isAccessible = true }.get(controller.get()) as MutableState<Boolean>
        showAppList.value = true
        DriveModeManager.enable()
        // Delivers the intent to the already-running activity, as a home press does.
        controller.newIntent(Intent(Intent.ACTION_MAIN))
        assertFalse(showAppList.value)
        assertFalse(DriveModeManager.isDriveMode().value)
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN is a lower level than TRIM_MEMORY_MODERATE, so the cache survives the
     * first trim and is emptied by the second.
     */
    @Test fun aModerateMemoryTrimClearsTheIconCacheALighterOneKeepsIt() {
        iconCache["pack:com.example.mail"] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).asImageBitmap()
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertTrue(iconCache.isNotEmpty())
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE)
        assertTrue(iconCache.isEmpty())
    }
}
