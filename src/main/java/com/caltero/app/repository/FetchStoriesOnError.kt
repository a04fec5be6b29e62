package com.caltero.app.repository

import com.caltero.app.models.Story
import com.caltero.app.ui.common.isStoryWithin24Hours
import kotlinx.coroutines.flow.firstOrNull

/**
 * Fallback when the network fetch fails: serves cached stories instead, and passes the error on
 * only when none survive the 24-hour filter.
 */
internal suspend fun CalteroRepository.fetchStoriesOnError(callback: (List<Story>, String?) -> Unit, error: String) {
        // firstOrNull takes one snapshot of the flow rather than collecting it, so later database
        // changes never reach this callback.
        val cachedEntities = db.storyDao().getAllActiveStories().firstOrNull() ?: emptyList()
        
        // Keep only cached stories that are still within their 24-hour window
        val validStories = cachedEntities.filter { 
            isStoryWithin24Hours(it.createdAt, it.expiresAt) 
        }.map { 
            Story(
                id = it.id, 
                authorId = it.authorUsername, 
                authorName = it.authorUsername, 
                authorImageUrl = it.authorAvatarUrl ?: "", 
                storyImageUrl = it.imageUrl ?: it.videoUrl ?: "", 
                description = it.caption ?: "",
                downloads = 0, 
                isViewed = it.isViewedByMe,
                createdAt = it.createdAt, 
                expiresAt = it.expiresAt ?: ""
            ) 
        }
        // The callback always runs on the main handler, so callers may touch UI; both branches
        // call it exactly once.
        mainHandler.post {
            if (validStories.isNotEmpty()) callback(validStories, null)
            else callback(emptyList(), error)
        }
    }
