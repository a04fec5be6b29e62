package com.caltero.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltero.app.data.local.entities.NotificationEntity

@Dao
interface NotificationDao {
    @Query("DELETE FROM notifications")
    fun clearAllNotifications()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotifications(notifications: List<NotificationEntity>)

    @Query("SELECT * FROM notifications ORDER BY id DESC")
    fun getAllNotificationsSync(): List<NotificationEntity>
}
