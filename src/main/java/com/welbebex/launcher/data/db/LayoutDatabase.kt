/*
 * Keeps one shared Room database for the app, holding only CardEntity rows, which are reached
 * through cardDao. getInstance builds it lazily from the application context, so callers may pass
 * any Context without the database holding on to it.
 */
package com.welbebex.launcher.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [CardEntity::class], version = 1, exportSchema = false)
abstract class LayoutDatabase : RoomDatabase() {
    abstract fun cardDao(): CardDao

    companion object {
        // Şema uyumsuzluklarında destructive migration fallback kullanılıyor.
        @Volatile
        private var INSTANCE: LayoutDatabase? = null

        fun getInstance(context: Context): LayoutDatabase {
            return INSTANCE ?: synchronized(this) {
                // This second check runs inside the lock, so a thread that waited there returns
                // the instance another thread just built instead of building a second one.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    LayoutDatabase::class.java,
                    "welbebex_layout.db"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
