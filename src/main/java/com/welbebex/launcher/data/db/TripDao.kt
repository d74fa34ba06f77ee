/*
 * Reads and writes TripEntity rows in the trips table. Query methods return Flows, which Room
 * emits again whenever the table changes, while insert and delete are suspend calls.
 */
package com.welbebex.launcher.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TripDao {
    @Insert
    suspend fun insertTrip(trip: TripEntity): Long

    @Query("SELECT * FROM trips ORDER BY startTime DESC LIMIT :limit")
    fun getRecentTrips(limit: Int = 30): Flow<List<TripEntity>>

    /**
     * startTime is bounded only from below, so every trip at or after monthStart is returned,
     * including later months.
     */
    @Query("SELECT * FROM trips WHERE startTime >= :monthStart ORDER BY startTime DESC")
    fun getTripsInMonth(monthStart: Long): Flow<List<TripEntity>>

    /**
     * SUM over zero matching rows yields SQL NULL, hence Float?, so a month without trips gives
     * null rather than 0.
     */
    @Query("SELECT SUM(totalCost) FROM trips WHERE startTime >= :monthStart")
    fun getMonthlyExpenditure(monthStart: Long): Flow<Float?>

    @Query("SELECT SUM(fuelConsumedL) FROM trips WHERE startTime >= :monthStart")
    fun getMonthlyFuel(monthStart: Long): Flow<Float?>

    @Query("SELECT SUM(distanceKm) FROM trips WHERE startTime >= :monthStart")
    fun getMonthlyDistance(monthStart: Long): Flow<Float?>

    @Query("SELECT * FROM trips ORDER BY startTime DESC")
    fun getAllTrips(): Flow<List<TripEntity>>

    /**
     * An id with no row deletes nothing and raises no error.
     */
    @Query("DELETE FROM trips WHERE id = :id")
    suspend fun deleteTrip(id: Long)
}
