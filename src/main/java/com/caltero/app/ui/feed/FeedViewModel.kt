package com.caltero.app.ui.feed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caltero.app.models.PostDto
import com.caltero.app.models.StoryDto
import com.caltero.app.network.CalteroApiService
import com.caltero.app.network.NetworkModule
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FeedViewModel(application: Application) : AndroidViewModel(application) {

    private val api: CalteroApiService = NetworkModule.getApiService(application.applicationContext)

    private val _uiState = MutableStateFlow(FeedUiState())
    val uiState: StateFlow<FeedUiState> = _uiState.asStateFlow()

    init {
        // Runs once per ViewModel instance, so a configuration change reuses the loaded feed
        // instead of refetching.
        loadFeed(isInitial = true)
    }

    /**
     * Both modes fetch page 1 with limit 30 and replace posts rather than appending; isInitial
     * only chooses which loading flag is raised.
     */
    fun loadFeed(isInitial: Boolean = false) {
        viewModelScope.launch {
            if (isInitial) {
                _uiState.update { it.copy(isLoading = true, error = null) }
            } else {
                _uiState.update { it.copy(isLoadingMore = true, error = null) }
            }

            // Fire parallel requests for posts and stories
            try {
                // Both calls start before either await, so total wait is the slower of the two,
                // not their sum. An exception from either lands in the catch below and clears both
                // loading flags.
                val postsDeferred = async { api.getPosts(page = 1, limit = 30) }
                val storiesDeferred = async { api.getStories(page = 1, limit = 30) }

                val postsResponse = postsDeferred.await()
                val storiesResponse = storiesDeferred.await()

                // Only the posts response decides success or error; its HTTP code is shown in the
                // error text.
                if (postsResponse.isSuccessful) {
                    val postsList = postsResponse.body()?.results ?: emptyList()
                    val storiesList = if (storiesResponse.isSuccessful) {
                        storiesResponse.body()?.results ?: emptyList()
                    } else {
                        // A failed stories call does not fail the feed; the previous stories stay
                        // visible while posts still refresh.
                        _uiState.value.stories // keep existing stories
                    }

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            posts = postsList,
                            stories = storiesList,
                            error = null
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            error = "خطا در بارگذاری فید (${postsResponse.code()})"
                        )
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        error = "عدم برقراری ارتباط با سرور نژوا: ${e.localizedMessage ?: "خطای شبکه"}"
                    )
                }
            }
        }
    }

    fun toggleLike(post: PostDto) {
        val postId = post.id
        // Values are captured from the passed post, not from current state, so a stale post object
        // or a second tap before the first request returns computes from the same snapshot.
        val isCurrentlyLiked = post.likedByMe
        val originalCount = post.likesCount

        // Optimistic UI Update
        _uiState.update { state ->
            val updatedPosts = state.posts.map {
                if (it.id == postId) {
                    it.copy(
                        likedByMe = !isCurrentlyLiked,
                        likesCount = if (isCurrentlyLiked) maxOf(0, originalCount - 1) else originalCount + 1
                    )
                } else {
                    it
                }
            }
            state.copy(posts = updatedPosts)
        }

        viewModelScope.launch {
            try {
                val response = if (isCurrentlyLiked) {
                    api.unlikePost(postId)
                } else {
                    api.likePost(postId)
                }

                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    // Sync with actual server count
                    _uiState.update { state ->
                        val updatedPosts = state.posts.map {
                            if (it.id == postId) {
                                it.copy(
                                    likedByMe = body.liked,
                                    likesCount = body.likesCount
                                )
                            } else {
                                it
                            }
                        }
                        state.copy(posts = updatedPosts)
                    }
                } else {
                    // Revert if error
                    revertLike(postId, isCurrentlyLiked, originalCount)
                }
            } catch (e: Exception) {
                // Revert if the request fails
                revertLike(postId, isCurrentlyLiked, originalCount)
            }
        }
    }

    private fun revertLike(postId: Int, originalLiked: Boolean, originalCount: Int) {
        _uiState.update { state ->
            val updatedPosts = state.posts.map {
                if (it.id == postId) {
                    it.copy(
                        likedByMe = originalLiked,
                        likesCount = originalCount
                    )
                } else {
                    it
                }
            }
            state.copy(posts = updatedPosts)
        }
    }

    fun toggleSave(post: PostDto) {
        val postId = post.id
        val isCurrentlySaved = post.savedByMe
        val originalCount = post.savesCount

        // Optimistic UI Update
        _uiState.update { state ->
            val updatedPosts = state.posts.map {
                if (it.id == postId) {
                    it.copy(
                        savedByMe = !isCurrentlySaved,
                        savesCount = if (isCurrentlySaved) maxOf(0, originalCount - 1) else originalCount + 1
                    )
                } else {
                    it
                }
            }
            state.copy(posts = updatedPosts)
        }

        viewModelScope.launch {
            try {
                val response = if (isCurrentlySaved) {
                    api.unsavePost(postId)
                } else {
                    api.savePost(postId)
                }

                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    _uiState.update { state ->
                        val updatedPosts = state.posts.map {
                            if (it.id == postId) {
                                it.copy(
                                    savedByMe = body.saved,
                                    savesCount = body.savesCount
                                )
                            } else {
                                it
                            }
                        }
                        state.copy(posts = updatedPosts)
                    }
                }
            } catch (e: Exception) {
                // Optimistic state is kept on failure
            }
        }
    }

    fun openStory(story: StoryDto) {
        // Show story
        _uiState.update { it.copy(selectedStory = story) }

        // Send the viewed request, then mark the story viewed locally
        viewModelScope.launch {
            try {
                api.markStoryViewed(story.id)
                // Update local list to mark as viewed
                _uiState.update { state ->
                    state.copy(
                        stories = state.stories.map {
                            if (it.id == story.id) it.copy(viewedByMe = true) else it
                        }
                    )
                }
            } catch (e: Exception) {
                // Ignore failure
            }
        }
    }

    fun dismissStory() {
        // Only clears the selection; the viewed request already launched keeps running.
        _uiState.update { it.copy(selectedStory = null) }
    }
}
