package com.welbebex.launcher.ui.screens.drive

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.data.db.TripDatabase
import com.welbebex.launcher.stubs.CameraStandIn
import com.welbebex.launcher.stubs.TextRecognizerStandIn
import com.welbebex.launcher.ui.screens.engineering.TabDrive
import com.welbebex.launcher.ui.theme.WelbebexTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextRecognizerStandIn::class, CameraStandIn::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptScanTest {
    @get:Rule val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var db: TripDatabase

    @Before fun fresh() {
        UserPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Room's work runs on the calling thread: the test's compositions then never recompose on
        // a Room thread when a save resumes (the device's main dispatcher always takes it back).
        db = Room.inMemoryDatabaseBuilder(context, TripDatabase::class.java).allowMainThreadQueries()
            .setQueryExecutor(Runnable::run).setTransactionExecutor(Runnable::run).build()
        TripDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, db)
        TextRecognizerStandIn.clear()
    }

    private fun picture(color: Int) = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** The Vehicle tab's SCAN with the camera pointed at [photo], then CAPTURE, until it has read it. */
    private fun scan(photo: Bitmap) {
        CameraStandIn.sees = photo
        compose.setContent {      // the Vehicle tab as the settings panel shows it, scrolling
            WelbebexTheme { Column(Modifier.verticalScroll(rememberScrollState())) { TabDrive(UserPreferences.getInstance(context)) } }
        }
        compose.onNodeWithText("SCAN").performScrollTo().performClick()
        compose.onNodeWithText("CAPTURE").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("SCANNING...").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun aReceiptWithLitersUnitPriceAndTotalIsSavedAsAFillupAndListed() {
        val photo = picture(Color.WHITE)
        TextRecognizerStandIn.setText(picture(Color.GRAY), "MARKET FISI\nTOPLAM *84,50")
        TextRecognizerStandIn.setText(photo, "PETROL OFISI\nMOTORIN\n43,810 LT X 41,55\nTOPLAM *1.820,31")

        scan(photo)
        compose.onNodeWithText("43.81 L × 41.55 TL/L").assertExists()
        compose.onNodeWithText("TOTAL 1820.31 TL").assertExists()
        compose.onNodeWithText("SAVE").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("1820 TL").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("43.8 L").assertExists()                 // the Vehicle tab's recent logs
        compose.onNodeWithText("RECEIPT SCANNER").assertDoesNotExist()
        val fillup = runBlocking { db.fuelFillupDao().getRecentFillups(5).first().single() }
        assertEquals(listOf(43.81f, 41.55f, 1820.31f), listOf(fillup.liters, fillup.pricePerLiter, fillup.totalAmount))
    }

    @Test fun aReceiptWithoutLitersIsRefusedWithTheScannersMessage() {
        val photo = picture(Color.WHITE)
        TextRecognizerStandIn.setText(photo, "PETROL OFISI\nBIRIM FIYAT 41,55 TL/L")

        scan(photo)
        compose.onNodeWithText("VERİ AYAKLANAMADI — Lütfen tekrar deneyin").assertExists()
        compose.onNodeWithText("SAVE").assertDoesNotExist()
    }
}
