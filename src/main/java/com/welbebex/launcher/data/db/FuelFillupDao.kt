/*
 * Declares the Room data access for fuel fill-up rows: every read returns a Flow that re-emits
 * when the table changes, and writes are suspend calls.
 */
package com.welbebex.launcher.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FuelFillupDao {
    @Query("SELECT * FROM fuel_fillups ORDER BY date DESC LIMIT :limit")
    fun getRecentFillups(limit: Int = 20): Flow<List<FuelFillupEntity>>

    /**
     * Only a lower bound is applied, so rows dated after the month ends are included too;
     * monthStart must use the same units as the date column.
     */
    @Query("SELECT * FROM fuel_fillups WHERE date >= :monthStart ORDER BY date DESC")
    fun getFillupsInMonth(monthStart: Long): Flow<List<FuelFillupEntity>>

    /**
     * SUM yields null when no rows match, hence the nullable Float.
     */
    @Query("SELECT SUM(totalCost) FROM fuel_fillups WHERE date >= :monthStart")
    fun getMonthlyFuelSpend(monthStart: Long): Flow<Float?>

    /**
     * Sums the liters, which FuelFillupEntity stores in the gallons column.
     */
    @Query("SELECT SUM(gallons) FROM fuel_fillups WHERE date >= :monthStart")
    fun getMonthlyLiters(monthStart: Long): Flow<Float?>

    @Query("SELECT * FROM fuel_fillups ORDER BY date DESC")
    fun getAllFillups(): Flow<List<FuelFillupEntity>>

    /**
     * REPLACE overwrites any row with the same primary key; the returned Long is the inserted row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFillup(fillup: FuelFillupEntity): Long

    @Query("DELETE FROM fuel_fillups WHERE id = :id")
    suspend fun deleteFillup(id: Long)

    @Query("DELETE FROM fuel_fillups")
    suspend fun clearAll()
}
