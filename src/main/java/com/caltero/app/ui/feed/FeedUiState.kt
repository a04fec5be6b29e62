package com.caltero.app.ui.feed

import com.caltero.app.models.PostDto
import com.caltero.app.models.StoryDto

/** What the feed shows: posts and stories of the first page, loading flags, error and open story. */
data class FeedUiState(
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val posts: List<PostDto> = emptyList(),
    val stories: List<StoryDto> = emptyList(),
    val error: String? = null,
    val selectedStory: StoryDto? = null,
)
