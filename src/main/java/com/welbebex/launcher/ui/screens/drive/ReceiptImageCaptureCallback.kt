/*
 * Turns a CameraX still capture into receipt data. The frame is first made upright, then OCR runs
 * on it in the given coroutine scope, and the outcome goes into three Compose states. isProcessing
 * is cleared once OCR returns or once the camera reports an error.
 */
package com.welbebex.launcher.ui.screens.drive

import android.graphics.Bitmap
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.MutableState
import com.welbebex.launcher.services.ocr.FuelReceiptData
import com.welbebex.launcher.services.ocr.ReceiptOCRUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// CameraX capture callback: capture → bitmap → OCR → state update.
class ReceiptImageCaptureCallback(
    private val scope: CoroutineScope,
    private val ocrUseCase: ReceiptOCRUseCase,
    private val isProcessing: MutableState<Boolean>,
    private val detectedReceipt: MutableState<FuelReceiptData?>,
    private val errorMessage: MutableState<String?>
) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        val bitmap = imageProxyToBitmap(image)
        // Closed before the slow OCR step, so the frame is not held open while OCR runs.
        image.close()
        scope.launch {
            val result = ocrUseCase.extractReceiptData(bitmap)
            isProcessing.value = false
            // A read with zero or negative liters counts as failed, the same as a null result.
            if (result != null && result.liters > 0f) {
                detectedReceipt.value = result
            } else {
                errorMessage.value = "VERİ AYAKLANAMADI — Lütfen tekrar deneyin"
            }
        }
    }

    override fun onError(e: ImageCaptureException) {
        isProcessing.value = false
        errorMessage.value = "KAMERA HATASI"
    }
}

/**
 * The captured frame as an upright bitmap. ImageCapture hands its frames as JPEG, with the turn
 * that makes them upright in rotationDegrees.
 */
fun imageProxyToBitmap(image: ImageProxy): Bitmap {
    val bitmap = image.toBitmap()
    val rotation = image.imageInfo.rotationDegrees
    if (rotation == 0) return bitmap
    val matrix = android.graphics.Matrix().apply { postRotate(rotation.toFloat()) }
    // A 90° turn swaps the sides, e.g. 4000×3000 becomes 3000×4000, and filtering smooths the
    // resampled pixels.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}
