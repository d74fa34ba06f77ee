/*
 * Keeps one shared Room database file for trips and fuel fill-ups, separate from the layout
 * database. Both DAOs come from the same instance, and a version change with no migration drops
 * both tables.
 */
package com.welbebex.launcher.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TripEntity::class, FuelFillupEntity::class], version = 1, exportSchema = false)
abstract class TripDatabase : RoomDatabase() {
    abstract fun tripDao(): TripDao
    abstract fun fuelFillupDao(): FuelFillupDao

    companion object {
        @Volatile private var INSTANCE: TripDatabase? = null
        fun getInstance(context: Context): TripDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // also stores the built instance before synchronized returns it, so later callers
                // skip the lock.
                Room.databaseBuilder(context.applicationContext, TripDatabase::class.java, "welbebex_trips.db")
                    .fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
        }
    }
}
