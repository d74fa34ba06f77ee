package com.welbebex.launcher.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per fuel purchase; timestamp defaults to creation time in epoch ms.
 */
@Entity(tableName = "fuel_fillups")
data class FuelFillupEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val liters: Float,
    val pricePerLiter: Float,
    val totalAmount: Float,
    val note: String = ""
)
