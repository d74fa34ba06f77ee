package com.welbebex.launcher.ui.logic

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * WELBEBEX OCR Logic.
 * Local processing using Google ML Kit.
 * Extracts the fuel price per liter from receipts.
 */
object OCRProcessor {

    /**
     * One shared client for the whole object; every scan reuses it instead of creating a
     * recognizer per call.
     */
    private val recognizer: TextRecognizer = 
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * Scans a bitmap for fuel price patterns.
     * Target format: e.g., 58,40 or 58.40
     */
    fun scanReceipt(bitmap: Bitmap, onResult: (Float?) -> Unit) {
        // Rotation 0 assumes the bitmap is already upright; a sideways receipt yields poor text.
        val image = InputImage.fromBitmap(bitmap, 0)
        
        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                val price = extractFuelPrice(visionText.text)
                onResult(price)
            }
            .addOnFailureListener {
                // Recognition failure and "no price found" both reach the caller as null.
                onResult(null)
            }
    }

    /**
     * Example: "Total 12,50 Diesel 58,40" gives 58.4, since 12.5 falls outside 30–70.
     */
    private fun extractFuelPrice(text: String): Float? {
        // 2 digits, separator (comma or dot), 2 digits
        val regex = Regex("(\\d{2}[.,]\\d{2})")
        
        // Matches can sit inside longer numbers, e.g. "158,405" yields "58,40".
        val matches = regex.findAll(text)
        
        // First candidate strictly between 30 and 70
        return matches
            .map { it.value.replace(",", ".").toFloatOrNull() }
            .filter { it != null && it > 30 && it < 70 }
            .firstOrNull()
    }
}
