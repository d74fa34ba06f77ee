/*
 * Carries the liters, price per liter and optional total read from one fuel receipt.
 */
package com.welbebex.launcher.services.ocr

data class FuelReceiptData(
    val liters: Float,
    val pricePerLiter: Float,
    val totalAmount: Float?
)
