/*
 * Runs TripDao and FuelFillupDao against an in-memory Room database: monthly sums cover only rows
 * from the given start time on, an empty range sums to null, and deletes use the id that insert
 * returned.
 */
package com.welbebex.launcher.data.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripDatabaseTest {
    /**
     * Queries may run on the test thread because runBlocking calls the DAO there.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), TripDatabase::class.java)
        .allowMainThreadQueries().build()

    @After fun close() = db.close()

    /**
     * Fuel is km / 20 and the trip ends 1 ms after it starts; only startTime and totalCost matter
     * to the sums.
     */
    private fun trip(start: Long, km: Float, cost: Float) =
        TripEntity(startTime = start, endTime = start + 1, distanceKm = km, fuelConsumedL = km / 20, fuelPriceTlPerL = 40f,
            totalCost = cost, maxRpm = 3000, maxBoostBar = 0.8f, avgEngineLoad = 30f)

    @Test fun tripsSumFromTheMonthStartAndDelete() = runBlocking {
        val trips = db.tripDao()
        assertNull(trips.getMonthlyExpenditure(1_000).first())      // an empty month sums to null
        trips.insertTrip(trip(500, 10f, 20f))                         // before the month
        val id = trips.insertTrip(trip(2_000, 30f, 60f))
        trips.insertTrip(trip(3_000, 5f, 10f))
        // Of the three trips, only the 2_000 and 3_000 ones count: 60 + 10 = 70.
        assertEquals(70f, trips.getMonthlyExpenditure(1_000).first())
        // Distance over the same two trips: 30 + 5 = 35.
        assertEquals(35f, trips.getMonthlyDistance(1_000).first())
        trips.deleteTrip(id)
        // All trips, newest first, without the deleted 2_000 one.
        assertEquals(listOf(3_000L, 500L), trips.getAllTrips().first().map { it.startTime })
    }

    @Test fun fillupsSumLitersAndSpendAndDelete() = runBlocking {
        val fillups = db.fuelFillupDao()
        assertNull(fillups.getMonthlyLiters(1_000).first())
        fillups.insertFillup(FuelFillupEntity(timestamp = 500, liters = 10f, pricePerLiter = 40f, totalAmount = 400f))
        val id = fillups.insertFillup(FuelFillupEntity(timestamp = 2_000, liters = 20f, pricePerLiter = 41f, totalAmount = 820f))
        // Only the 2_000 fillup counts, so 20 litres and a spend of 820.
        assertEquals(20f, fillups.getMonthlyLiters(1_000).first())
        assertEquals(820f, fillups.getMonthlyFuelSpend(1_000).first())
        fillups.deleteFillup(id)
        // Recent fillups are not limited to the month, so the 500 one remains after the delete.
        assertEquals(listOf(500L), fillups.getRecentFillups().first().map { it.timestamp })
    }
}
