/*
 * Holds one trip's running totals in mutable fields, while average engine load and duration are
 * computed on each read rather than stored.
 */
package com.welbebex.launcher.services.obd

data class TripSession(
    val startTime:        Long   = System.currentTimeMillis(),
    var distanceKm:       Float  = 0f,
    var fuelConsumedL:    Float  = 0f,
    var totalCostTl:      Float  = 0f,
    var maxRpm:           Int    = 0,
    var maxBoostBar:      Float  = 0f,
    var loadSamples:      MutableList<Float> = mutableListOf(),
    var dtcCodes:         List<String> = emptyList(),
    var dpfSootPercent:   Float  = -1f,   // -1 = not read
    val fuelPriceTlPerL:  Float  = 0f
) {
    /**
     * Returns 0 when there are no samples, where average() alone would give NaN.
     */
    val avgEngineLoad: Float get() =
        if (loadSamples.isEmpty()) 0f
        else loadSamples.average().toFloat()

    /**
     * Measured against the current clock, so the value keeps growing with each read.
     */
    val durationMs: Long get() =
        System.currentTimeMillis() - startTime
}
