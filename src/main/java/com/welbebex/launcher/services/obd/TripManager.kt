package com.welbebex.launcher.services.obd

import android.content.Context

import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.data.db.TripDatabase
import com.welbebex.launcher.data.db.TripEntity

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide singleton holding the application context, so trip state survives any single screen
 * and cannot leak an activity.
 */
class TripManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "TripManager"

        @Volatile private var INSTANCE: TripManager? = null

        fun getInstance(context: Context): TripManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: TripManager(context.applicationContext).also { INSTANCE = it }
            }

        /**
         * Opens a new trip session.
         */
        fun startTrip(context: Context) {
            getInstance(context).startTrip()
        }

        /**
         * Finalises and persists the current trip.
         */
        fun onBluetoothDisconnected(context: Context) {
            getInstance(context).endTrip()
        }
    }

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val obdManager = OBDManager.getInstance()
    private val db = TripDatabase.getInstance(context)
    private val userPrefs = UserPreferences.getInstance(context)

    private val _isTripActive = MutableStateFlow(false)
    val isTripActive: StateFlow<Boolean> = _isTripActive.asStateFlow()

    // Live trip stats exposed to UI
    private val _currentTripDistanceKm = MutableStateFlow(0f)
    val currentTripDistanceKm: StateFlow<Float> = _currentTripDistanceKm.asStateFlow()

    private val _currentTripFuelL = MutableStateFlow(0f)
    val currentTripFuelL: StateFlow<Float> = _currentTripFuelL.asStateFlow()

    private val _currentTripCostTl = MutableStateFlow(0f)
    val currentTripCostTl: StateFlow<Float> = _currentTripCostTl.asStateFlow()

    private var startTime = 0L
    private var sumEngineLoad = 0f
    private var loadCount = 0
    private var maxRpm = 0
    private var maxBoost = 0f

    init {
        // Automatically start/end trips based on OBD connection state
        scope.launch {
            // Only edges matter: a repeated "connected" while a trip runs does not reset it, and a
            // disconnect with no active trip does nothing.
            obdManager.isConnected.collect { connected ->
                if (connected && !_isTripActive.value) {
                    startTrip()
                } else if (!connected && _isTripActive.value) {
                    endTrip()
                }
            }
        }

        // Accumulate tick samples
        scope.launch {
            // One sample per loop, so each step integrates one second of speed and fuel rate; time
            // spent inside a step stretches the interval without being counted.
            while (isActive) {
                if (_isTripActive.value) {
                    accumulateStep()
                }
                delay(1000L) // Check every second
            }
        }
    }

    /**
     * Resets every accumulator before raising the active flag, so the sampling loop never mixes a
     * new trip with the previous trip's totals.
     */
    fun startTrip() {
        startTime = System.currentTimeMillis()
        _currentTripDistanceKm.value = 0f
        _currentTripFuelL.value = 0f
        _currentTripCostTl.value = 0f
        maxRpm = 0
        maxBoost = 0f
        sumEngineLoad = 0f
        loadCount = 0
        _isTripActive.value = true
    }

    fun endTrip() {
        val endTime = System.currentTimeMillis()
        // Only the call that ends an active trip saves it, so a second disconnect saves nothing.
        if (!_isTripActive.compareAndSet(true, false)) return

        val distance = _currentTripDistanceKm.value
        // Trips under 100 m are dropped, but the active flag is already cleared, so the trip still
        // ends.
        if (distance < 0.1f) return // Ignore trivial trips

        // Built before the save is launched, so a startTrip arriving first cannot zero the counters
        // before they are saved.
        val fuelPrice = userPrefs.fuelPricePerLiter
        val tripEntity = TripEntity(
            startTime = startTime,
            endTime = endTime,
            distanceKm = distance,
            fuelConsumedL = _currentTripFuelL.value,
            fuelPriceTlPerL = fuelPrice,
            totalCost = _currentTripCostTl.value,
            maxRpm = maxRpm,
            maxBoostBar = maxBoost,
            avgEngineLoad = if (loadCount > 0) sumEngineLoad / loadCount else 0f,
            dtcCodes = obdManager.dtcCodes.value.joinToString(",")
        )
        scope.launch {
            db.tripDao().insertTrip(tripEntity)
        }
    }

    /** Also drops the instance, so the next getInstance() builds a live one. */
    fun cancel() {
        scope.cancel()
        INSTANCE = null
    }

    private fun accumulateStep() {
        // Speed comes in whole km/h, so fractional speeds are lost.
        val currentSpeedKmh = obdManager.speed.value
        val currentFuelRateLh = obdManager.fuelRate.value
        val fuelPriceTlPerL = userPrefs.fuelPricePerLiter

        // Add 1 second (1/3600 hour) of distance per km/h speed
        val distanceToAddKm = currentSpeedKmh / 3600.0f
        _currentTripDistanceKm.value += distanceToAddKm

        // Add 1 second (1/3600 hour) of fuel based on L/h rate
        val fuelToAddL = currentFuelRateLh / 3600.0f
        _currentTripFuelL.value += fuelToAddL

        // Update cost
        _currentTripCostTl.value = _currentTripFuelL.value * fuelPriceTlPerL

        // Track max performance hardware metrics
        maxRpm = max(maxRpm, obdManager.rpm.value)
        maxBoost = max(maxBoost, obdManager.turboBoost.value)

        // Track average engine load
        val load = obdManager.engineLoad.value
        // Zero-load samples are left out of the average, so idle engine-off seconds do not pull it
        // down.
        if (load > 0f) {
            sumEngineLoad += load
            loadCount++
        }
    }
}
