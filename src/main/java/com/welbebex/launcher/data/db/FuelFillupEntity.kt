package com.welbebex.launcher.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per fuel purchase; timestamp defaults to creation time in epoch ms.
 * Column names are the ones FuelFillupDao's queries use.
 */
@Entity(tableName = "fuel_fillups")
data class FuelFillupEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "date") val timestamp: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "gallons") val liters: Float,
    val pricePerLiter: Float,
    @ColumnInfo(name = "totalCost") val totalAmount: Float,
    val note: String = ""
)
