package com.caltero.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.caltero.app.data.local.entities.StoryEntity
import kotlinx.coroutines.flow.Flow

/**
 * A story is live until expiresAt, or for 24 hours after createdAt when it has no expiry (the rule
 * of ui.common.isStoryWithin24Hours); an unreadable date never counts as expired.
 */
@Dao
interface StoryDao {
    @Query("SELECT * FROM stories WHERE CASE WHEN expiresAt != '' THEN COALESCE(strftime('%s', expiresAt) * 1000 > :nowMs, 1) ELSE COALESCE(strftime('%s', createdAt) * 1000 > :nowMs - 86400000, 1) END ORDER BY createdAt DESC")
    fun getActiveStories(nowMs: Long): Flow<List<StoryEntity>>

    @Query("DELETE FROM stories WHERE expiresAt != '' AND strftime('%s', expiresAt) * 1000 <= :nowMs")
    fun deleteExpiredStories(nowMs: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStories(stories: List<StoryEntity>)

    @Query("DELETE FROM stories")
    fun clearStories()

    @Transaction
    fun clearAndInsert(stories: List<StoryEntity>) {
        clearStories()
        insertStories(stories)
    }

    @Query("UPDATE stories SET isViewed = 1 WHERE id = :storyId")
    fun markStoryViewed(storyId: Int)
}
