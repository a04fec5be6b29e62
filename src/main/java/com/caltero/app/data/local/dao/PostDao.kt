package com.caltero.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltero.app.data.local.entities.PostEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PostDao {
    /** A null category reads every cached post. */
    @Query("SELECT * FROM posts WHERE (:category IS NULL OR category = :category) ORDER BY createdAt DESC, id DESC LIMIT :limit OFFSET :offset")
    fun getPosts(category: String?, limit: Int, offset: Int): Flow<List<PostEntity>>

    @Query("SELECT * FROM posts WHERE category = :category ORDER BY createdAt DESC, id DESC")
    fun getPostsByCategory(category: String): Flow<List<PostEntity>>

    @Query("SELECT * FROM posts ORDER BY createdAt DESC, id DESC")
    fun getAllPosts(): Flow<List<PostEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(posts: List<PostEntity>)

    @Query("UPDATE posts SET isLikedByMe = :isLiked, likesCount = :likesCount WHERE id = :postId")
    fun updateLikeStatus(postId: Int, isLiked: Boolean, likesCount: Int)

    @Query("UPDATE posts SET isSavedByMe = :isSaved, savesCount = :savesCount WHERE id = :postId")
    fun updateSaveStatus(postId: Int, isSaved: Boolean, savesCount: Int)
}
