/*
 * Stores place names the user adds as CustomLocationEntity rows in one Room table. They are read
 * and changed through CustomLocationDao, which is reached through the single ClockCameraDatabase
 * that getDatabase opens on first use.
 */
package com.elnorio.meirishuiyinxiangji.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * 用户自定义的位置
 */
@Entity(tableName = "custom_location")
data class CustomLocationEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val locationName: String,
    val createTime: Long
)

/**
 * These calls block, and the builder does not allow main-thread queries, so Room throws if they
 * run on the main thread.
 */
@Dao
interface CustomLocationDao {

    /** Newest first. */
    @Query("SELECT * FROM custom_location ORDER BY createTime DESC")
    fun getAllCustomLocation(): List<CustomLocationEntity>

    /**
     * Pass id 0 so that Room assigns the next id.
     */
    @Insert
    fun insert(customLocationEntity: CustomLocationEntity)

    @Delete
    fun delete(customLocationEntity: CustomLocationEntity)
}

@Database(entities = [CustomLocationEntity::class], version = 1, exportSchema = false)
abstract class ClockCameraDatabase : RoomDatabase() {

    abstract fun customLocationDao(): CustomLocationDao

    companion object {
        @Volatile
        private var instance: ClockCameraDatabase? = null

        /**
         * Double-checked: once the database is built, the volatile read skips the lock, and the
         * second check stops two racing threads from opening two instances. The application
         * context keeps no screen alive.
         */
        fun getDatabase(context: Context): ClockCameraDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, ClockCameraDatabase::class.java, "clock_camera.db")
                .build().also { instance = it }
        }
    }
}
