package com.caltero.app.ui.viewmodel

import com.caltero.app.models.Post
import com.caltero.app.models.Story

// State definitions
sealed interface HomeState : MviState {
    data class FeedLoading(val isInitialLoad: Boolean = true) : HomeState
    data class FeedLoaded(
        val posts: List<Post>,
        val stories: List<Story>,
        val hasMorePosts: Boolean,
        val currentPage: Int
    ) : HomeState
    /**
     * Carries the posts already shown, so the list stays visible while the next page loads.
     */
    data class LoadingMore(val posts: List<Post>) : HomeState
    /**
     * retryAction is a lambda, so equality compares function references; two errors with equal
     * messages but different lambdas are unequal.
     */
    data class FeedError(val message: String, val retryAction: (() -> Unit)? = null) : HomeState
    data class PostLiked(val postId: Int, val isLiked: Boolean, val likesCount: Int) : HomeState
    data class PostSaved(val postId: Int, val isSaved: Boolean, val savesCount: Int) : HomeState
}
