package com.welbebex.launcher.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Implemented by the checked-in CardDao_Impl.java, which LayoutDatabase's generated code uses. */
@Dao
interface CardDao {
    /**
     * A row whose key already exists is overwritten instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(cards: List<CardEntity>)

    @Query("DELETE FROM cards")
    suspend fun deleteAll()

    /**
     * Ascending sortOrder gives back the order saveLayout wrote.
     */
    @Query("SELECT * FROM cards ORDER BY sortOrder ASC")
    suspend fun getAll(): List<CardEntity>
}
