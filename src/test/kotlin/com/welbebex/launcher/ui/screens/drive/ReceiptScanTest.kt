package com.welbebex.launcher.ui.screens.drive

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.data.db.TripDatabase
import com.welbebex.launcher.services.ocr.FuelReceiptData
import com.welbebex.launcher.services.ocr.ReceiptOCRUseCase
import com.welbebex.launcher.stubs.CameraImageStandIn
import com.welbebex.launcher.stubs.TextRecognizerStandIn
import com.welbebex.launcher.ui.screens.engineering.TabDrive
import com.welbebex.launcher.ui.theme.WelbebexTheme
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextRecognizerStandIn::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptScanTest {
    @get:Rule val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var db: TripDatabase

    @Before fun fresh() {
        listOf(TripDatabase::class.java to "INSTANCE", UserPreferences::class.java to "instance").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        db = TripDatabase.getInstance(context)
        TextRecognizerStandIn.clear()
    }

    private fun picture(color: Int) = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** The camera hands [picture] to the scanner's capture callback: what it read, and its message. */
    private fun scan(picture: Bitmap) = runBlocking {
        val receipt = mutableStateOf<FuelReceiptData?>(null)
        val message = mutableStateOf<String?>(null)
        coroutineScope {
            ReceiptImageCaptureCallback(this, ReceiptOCRUseCase(), mutableStateOf(true), receipt, message)
                .onCaptureSuccess(CameraImageStandIn(picture, rotation = 90))
        }
        receipt.value to message.value
    }

    @Test fun aReceiptWithLitersUnitPriceAndTotalIsSavedAsAFillupAndListed() {
        val photo = picture(Color.WHITE)
        TextRecognizerStandIn.setText(picture(Color.GRAY), "MARKET FISI\nTOPLAM *84,50")
        TextRecognizerStandIn.setText(photo, "PETROL OFISI\nMOTORIN\n43,810 LT X 41,55\nTOPLAM *1.820,31")

        val (receipt, message) = scan(photo)
        assertNull(message)
        val fillup = runBlocking {
            insertReceiptFillup(db, receipt!!)
            db.fuelFillupDao().getRecentFillups(5).first().single()
        }
        assertEquals(listOf(43.81f, 41.55f, 1820.31f), listOf(fillup.liters, fillup.pricePerLiter, fillup.totalAmount))
        compose.setContent { WelbebexTheme { TabDrive(UserPreferences.getInstance(context)) } }
        compose.onNodeWithText("43.8 L").assertExists()                 // the Vehicle tab's recent logs
        compose.onNodeWithText("1820 TL").assertExists()
    }

    @Test fun aReceiptWithoutLitersIsRefusedWithTheScannersMessage() {
        val photo = picture(Color.WHITE)
        TextRecognizerStandIn.setText(photo, "PETROL OFISI\nBIRIM FIYAT 41,55 TL/L")

        val (receipt, message) = scan(photo)
        assertNull(receipt)
        assertEquals("VERİ AYAKLANAMADI — Lütfen tekrar deneyin", message)
    }
}
