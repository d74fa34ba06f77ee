/*
 * Keeps the scan's progress, last result and last error in three remembered state holders, and
 * redraws the dialog from them. Both the buttons and the capture callback write to these holders.
 * CAPTURE resets them and starts a picture. SAVE appears only once a result exists and hands it to
 * insertReceiptFillup in the composable's coroutine scope.
 */
package com.welbebex.launcher.ui.screens.drive

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.welbebex.launcher.data.db.TripDatabase
import com.welbebex.launcher.services.ocr.FuelReceiptData
import com.welbebex.launcher.services.ocr.ReceiptOCRUseCase
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlinx.coroutines.launch

/**
 * Fuel receipt scanner: a picture taken with CameraX's ImageCapture (bound to the back camera while
 * the scanner is shown; a device without one leaves it unbound, and its capture fails) goes through
 * ReceiptImageCaptureCallback, which reads liters, unit price and total with ReceiptOCRUseCase. The
 * values read are shown, and SAVE stores them as a fill-up.
 */
@Composable
fun ReceiptScannerModal(onDismiss: () -> Unit, onReceiptSaved: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These three holders are passed to the capture callback as MutableState objects rather than
    // as values, so the callback can write its results back into this dialog.
    val isProcessing = remember { mutableStateOf(false) }
    val detectedReceipt = remember { mutableStateOf<FuelReceiptData?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val ocrUseCase = remember { ReceiptOCRUseCase() }
    // Built once and remembered, so the same use case is bound, used by takePicture and then
    // unbound. A new instance on each recomposition would never be bound.
    val imageCapture = remember { ImageCapture.Builder().build() }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, onDispose undoes the old binding and the
    // capture is bound to the new owner.
    DisposableEffect(lifecycleOwner) {
        val provider = ProcessCameraProvider.getInstance(context)
        val mainExecutor = ContextCompat.getMainExecutor(context)
        // The listener runs on the main thread once the provider future is ready. runCatching
        // swallows every binding error, so none of them reaches errorMessage.
        provider.addListener({
            runCatching { provider.get().bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, imageCapture) }
        }, mainExecutor)
        // Unbinding is also queued on the future, so it still works if the dialog closes before
        // the provider is ready. It removes only this capture use case.
        onDispose { provider.addListener({ runCatching { provider.get().unbind(imageCapture) } }, mainExecutor) }
    }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(WelbebexColors.deepSpaceBg)
                .border(1.dp, WelbebexColors.red.copy(alpha = 0.4f), RoundedCornerShape(16.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("RECEIPT SCANNER", color = WelbebexColors.red, fontWeight = FontWeight.Black, style = WelbebexTypography.labelLarge)
            // Read once, so the result rows and the CAPTURE/RETAKE label agree within one
            // composition.
            val receipt = detectedReceipt.value
            if (isProcessing.value) {
                Text("SCANNING...", color = WelbebexColors.gold, style = WelbebexTypography.labelSmall)
            } else if (receipt != null) {
                Text("${String.format("%.2f", receipt.liters)} L × ${String.format("%.2f", receipt.pricePerLiter)} TL/L", color = Color.White, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelLarge)
                // A missing total is computed from the other two values; for example, 40.00 L at
                // 42.50 TL/L shows as TOTAL 1700.00 TL.
                Text("TOTAL ${String.format("%.2f", receipt.totalAmount ?: (receipt.liters * receipt.pricePerLiter))} TL", color = WelbebexColors.green, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelLarge)
            }
            errorMessage.value?.let { Text(it, color = WelbebexColors.red, style = WelbebexTypography.labelSmall) }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The click clears the old result and error before the capture starts. The button
                // is disabled while isProcessing is true, so no second capture can start until
                // that flag is set back to false.
                Button(
                    onClick = {
                        isProcessing.value = true
                        errorMessage.value = null
                        detectedReceipt.value = null
                        imageCapture.takePicture(
                            ContextCompat.getMainExecutor(context),
                            ReceiptImageCaptureCallback(scope, ocrUseCase, isProcessing, detectedReceipt, errorMessage)
                        )
                    },
                    enabled = !isProcessing.value,
                    colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.orange)
                ) { Text(if (receipt == null) "CAPTURE" else "RETAKE", style = WelbebexTypography.labelSmall, fontWeight = FontWeight.Bold) }
                if (receipt != null) {
                    Button(
                        onClick = {
                            scope.launch {
                                // Runs in the composable's scope, which Compose cancels when the
                                // dialog leaves composition. onReceiptSaved is called only after
                                // the insert returns normally.
                                insertReceiptFillup(TripDatabase.getInstance(context), receipt)
                                onReceiptSaved()
                            }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.green)
                    ) { Text("SAVE", style = WelbebexTypography.labelSmall, fontWeight = FontWeight.Bold) }
                }
                // CANCEL only calls onDismiss. The camera is unbound by the effect's onDispose
                // once the caller removes this dialog.
                Button(
                    onClick = onDismiss,
                    colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.darkGray)
                ) { Text("CANCEL", style = WelbebexTypography.labelSmall, fontWeight = FontWeight.Bold) }
            }
        }
    }
}
