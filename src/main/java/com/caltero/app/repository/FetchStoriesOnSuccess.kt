package com.caltero.app.repository

import com.caltero.app.data.local.entities.StoryEntity

/**
 * Writes freshly fetched stories into the local cache that the error path reads from.
 */
internal suspend fun CalteroRepository.fetchStoriesOnSuccess(entities: List<StoryEntity>) {
        db.storyDao().insertStories(entities)
    }
