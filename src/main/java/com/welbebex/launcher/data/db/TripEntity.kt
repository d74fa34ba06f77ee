package com.welbebex.launcher.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * dpfSootPercent of -1 marks no reading; dtcCodes and addresses default to empty.
 */
@Entity(tableName = "trips")
data class TripEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val startTime: Long,              // epoch ms
    val endTime: Long,                // epoch ms
    val distanceKm: Float,
    val fuelConsumedL: Float,
    val fuelPriceTlPerL: Float,       // TL/L at time of trip
    val totalCost: Float,
    val maxRpm: Int,
    val maxBoostBar: Float,
    val avgEngineLoad: Float,
    val dtcCodes: String = "",
    val dpfSootPercent: Float = -1f,
    val startAddress: String = "",    // başlangıç adresi
    val endAddress: String = ""       // bitiş adresi
)
