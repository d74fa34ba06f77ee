/*
 * Reads liters, price per liter and total from a fuel receipt image using ML Kit Latin text
 * recognition and regex matching. First it looks for a combined "liters LT x price" figure in all
 * recognized text joined into one string. Failing that, it scans the lines one by one for separate
 * liter and price figures and derives a missing value from the other two. Every number goes
 * through toNormalizedFloat to handle dot and comma separators, and any failure except coroutine
 * cancellation gives null.
 */
package com.welbebex.launcher.services.ocr

import android.graphics.Bitmap
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.tasks.await

class ReceiptOCRUseCase {

    companion object {
        private const val TAG = "ReceiptOCRUseCase"
        
        // Matches: 43.810 LT x 41,55 or 54,014 LT X 57,96
        // Liters and price per liter, each with a dot or comma separator
        private val LT_X_PRICE_REGEX = Regex("(\\d{1,3}[.,]\\d{2,3})\\s*LT\\s*[xX*]\\s*(\\d{2,3}[.,]\\d{2,3})", RegexOption.IGNORE_CASE)
        
        // Matches: TOPLAM * 1.826,84 or TUTAR 1.826,84 or ** TOPLAM 1826,84
        private val TOTAL_REGEX = Regex("(?:TOPLAM|TUTAR|GENEL\\s*TOPLAM)\\s*\\*?\\s*:?\\s*(\\d{1,4}[.,]\\d{3}[.,]\\d{2}|\\d{1,4}[.,]\\d{2}|[.,]\\d{2})", RegexOption.IGNORE_CASE)
        
        // Fallback strict components
        private val LITERS_REGEX = Regex("(?:MIKTAR|M\u0130KTAR)?\\s*(\\d{1,3}[.,]\\d{3})\\s*(?:LT|L)?\\b", RegexOption.IGNORE_CASE)
        /**
         * Both fallback patterns accept a bare number because their labels are optional, so they
         * tell figures apart by shape: liters need three digits after the separator (43,810) and a
         * price exactly two (41,55).
         */
        private val PRICE_PER_LITER_REGEX = Regex("(?:FIYAT|F\u0130YAT|B\u0130R\u0130M|BIRIM|B\\.?FIYAT)?\\s*(\\d{2,3}[.,]\\d{2})\\s*(?:TL/L|TL)?\\b", RegexOption.IGNORE_CASE)
    }

    /**
     * Created once per instance and reused for every call.
     */
    private val recognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * Returns null when no pattern yields enough parsable values to fill liters and price.
     */
    suspend fun extractReceiptData(bitmap: Bitmap): FuelReceiptData? {
        return try {
            // Rotation 0 treats the bitmap as already upright.
            val image = InputImage.fromBitmap(bitmap, 0)
            // Suspends until the ML Kit task finishes; a failed task throws and is caught below.
            val result = recognizer.process(image).await()
            
            val fullRawLines = result.textBlocks.flatMap { it.lines }.map { it.text }
            // Joining lines with spaces lets the combined and total patterns match across line
            // breaks.
            val fullText = fullRawLines.joinToString(" ").replace("  ", " ")

            Log.d(TAG, "OCR Detected lines: $fullRawLines")

            // Priority 1: Direct "LT x Price" match
            val ltXPriceMatch = LT_X_PRICE_REGEX.find(fullText)
            if (ltXPriceMatch != null) {
                val litersVal = ltXPriceMatch.groupValues[1].toNormalizedFloat()
                val priceVal = ltXPriceMatch.groupValues[2].toNormalizedFloat()
                // The total may come from anywhere in the text, not just near the matched pair.
                val totalVal = TOTAL_REGEX.find(fullText)?.groupValues?.get(1)?.toNormalizedFloat()

                // If either value fails to parse, control falls through to the line heuristics
                // instead of returning.
                if (litersVal != null && priceVal != null) {
                    // Without a printed total it is computed, e.g. 43.81 × 41.55 ≈ 1820.31.
                    val finalTotal = totalVal ?: (litersVal * priceVal)
                    return FuelReceiptData(litersVal, priceVal, finalTotal)
                }
            }

            // Priority 2: Line-by-line heuristics
            var liters: Float? = null
            var price: Float? = null
            val total = TOTAL_REGEX.find(fullText)?.groupValues?.get(1)?.toNormalizedFloat()

            // For each field the first matching line wins and later lines cannot replace it.
            for (line in fullRawLines) {
                if (liters == null) {
                    val lMatch = LITERS_REGEX.find(line)
                    if (lMatch != null) liters = lMatch.groupValues[1].toNormalizedFloat()
                }
                if (price == null) {
                    val pMatch = PRICE_PER_LITER_REGEX.find(line)
                    if (pMatch != null) price = pMatch.groupValues[1].toNormalizedFloat()
                }
            }

            if (liters != null && price != null) {
                return FuelReceiptData(liters, price, total ?: (liters * price))
            }
            // With only total and price, liters are derived, e.g. 1826.84 / 41.55 ≈ 43.97.
            if (total != null && price != null && liters == null) {
                return FuelReceiptData(total / price, price, total)
            }
            if (total != null && liters != null && price == null) {
                return FuelReceiptData(liters, total / liters, total)
            }

            null
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "OCR Error: ${e.message}")
            null
        }
    }
}

private fun String.toNormalizedFloat(): Float? {
    // Keeps only digits and separators, so "1.826,84TL" becomes "1.826,84".
    val clean = this.replace(Regex("[^0-9,.]"), "").trim()
    if (clean.isEmpty()) return null
    return try {
        when {
            // Both separators with the comma last: 1.234,56 (dot is thousands, comma is decimal)
            clean.contains(".") && clean.contains(",") && clean.lastIndexOf(",") > clean.lastIndexOf(".") -> {
                clean.replace(".", "").replace(",", ".").toFloatOrNull()
            }
            // Only comma: 1234,56 or 1,234 (comma is decimal)
            clean.contains(",") && !clean.contains(".") -> {
                clean.replace(",", ".").toFloatOrNull()
            }
            // Anything else is parsed as is: 1.234 or 1234
            else -> {
                clean.toFloatOrNull()
            }
        }
    } catch (e: Exception) {
        null
    }
}
