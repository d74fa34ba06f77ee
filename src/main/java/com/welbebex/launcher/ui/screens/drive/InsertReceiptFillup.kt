/*
 * Stores one OCR-read receipt as a single fuel fill-up row.
 */
package com.welbebex.launcher.ui.screens.drive

import com.welbebex.launcher.data.db.FuelFillupEntity
import com.welbebex.launcher.data.db.TripDatabase
import com.welbebex.launcher.services.ocr.FuelReceiptData

suspend fun insertReceiptFillup(
    db: TripDatabase,
    result: FuelReceiptData
) {
    db.fuelFillupDao().insertFillup(
        FuelFillupEntity(
            liters = result.liters,
            pricePerLiter = result.pricePerLiter,
            totalAmount = result.totalAmount ?: (result.liters * result.pricePerLiter)
        )
    )
}
