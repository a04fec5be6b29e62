package com.caltero.app.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.caltero.app.models.Post
import com.caltero.app.models.Story
import com.caltero.app.repository.CalteroRepository
import kotlinx.coroutines.launch

/**
 * HomeViewModel — manages all feed-related state and business logic.
 *
 * @param repository Data layer abstraction (CalteroRepository).
 */
class HomeViewModel(
    private val repository: CalteroRepository
) : BaseViewModel<HomeState, HomeEvent, HomeEffect>() {

    companion object {
        /**
         * The expected page size, used to detect the last page.
         */
        private const val POSTS_PER_REQUEST = 20
    }

    private var _posts: List<Post> = emptyList()
    private var _stories: List<Story> = emptyList()
    private var _currentPage = 1
    private var _hasMorePosts = true
    private var _isLoading = false

    override fun initialState(): HomeState =
        HomeState.FeedLoading()

    override fun reduce(state: HomeState, event: HomeEvent): HomeState {
        return when (event) {
            is HomeEvent.LoadFeed -> {
                if (event.isPullToRefresh) {
                    // Paging is reset before loadFeed reads _currentPage, so the request asks for
                    // page 1.
                    _currentPage = 1
                    _hasMorePosts = true
                    _posts = emptyList()
                    loadFeed()
                    // The existing feed stays visible during a pull-to-refresh instead of
                    // switching to the loading state.
                    state // keep showing current while refreshing
                } else {
                    loadFeed()
                    HomeState.FeedLoading()
                }
            }

            is HomeEvent.LoadMorePosts -> {
                if (!_isLoading && _hasMorePosts) {
                    loadMorePosts(event.currentPosts)
                    HomeState.LoadingMore(event.currentPosts)
                } else {
                    state
                }
            }

            is HomeEvent.ToggleLike -> {
                // Optimistic update
                _posts = _posts.map { post ->
                    if (post.id == event.postId) {
                        // The new values come from the status in the event. A liked post with 10
                        // likes becomes unliked with 9.
                        val newLiked = !event.currentStatus
                        post.copy(
                            isLiked = newLiked,
                            likesCount = if (event.currentStatus) {
                                post.likesCount - 1
                            } else {
                                post.likesCount + 1
                            }
                        )
                    } else post
                }

                // Fire and forget network call
                repository.toggleLike(
                    event.postId,
                    event.currentStatus,
                    event.currentCount
                ) { _ -> }

                emitEffect(HomeEffect.HapticFeedback(HapticType.Light))

                // The emitted count is based on event.currentCount, not on the stored post's
                // likesCount.
                HomeState.PostLiked(
                    postId = event.postId,
                    isLiked = !event.currentStatus,
                    likesCount = if (event.currentStatus) {
                        event.currentCount - 1
                    } else {
                        event.currentCount + 1
                    }
                )
            }

            is HomeEvent.ToggleSave -> {
                _posts = _posts.map { post ->
                    if (post.id == event.postId) {
                        val newSaved = !event.currentStatus
                        post.copy(
                            isSaved = newSaved,
                            savesCount = if (event.currentStatus) {
                                post.savesCount - 1
                            } else {
                                post.savesCount + 1
                            }
                        )
                    } else post
                }

                repository.toggleSave(
                    event.postId,
                    event.currentStatus,
                    event.currentCount
                ) { _ -> }

                emitEffect(HomeEffect.HapticFeedback(HapticType.Light))

                // The emitted count is based on event.currentCount. A saved post with 4 saves
                // becomes unsaved with 3.
                HomeState.PostSaved(
                    postId = event.postId,
                    isSaved = !event.currentStatus,
                    savesCount = if (event.currentStatus) {
                        event.currentCount - 1
                    } else {
                        event.currentCount + 1
                    }
                )
            }

            is HomeEvent.CreatePost -> {
                emitEffect(HomeEffect.NavigateToCreatePost)
                state
            }

            is HomeEvent.RefreshStories -> {
                loadStories()
                state
            }

            is HomeEvent.MarkStoryViewed -> {
                repository.markStoryViewed(event.storyId)
                // The viewed flag changes only the local copy and does not emit a new state.
                _stories = _stories.map { story ->
                    if (story.id == event.storyId) story.copy(isViewed = true) else story
                }
                state
            }
        }
    }

    private fun loadFeed() {
        // Only one feed request runs at a time. A second LoadFeed while one is in flight is
        // dropped.
        if (_isLoading) return
        _isLoading = true

        viewModelScope.launch {
            repository.fetchPosts(_currentPage, null) { posts, error ->
                _isLoading = false
                if (error == null && posts != null) {
                    // Page 1 replaces the list, so a refresh drops older posts. Later pages are
                    // appended to what is already held.
                    _posts = if (_currentPage == 1) posts else _posts + posts
                    // A page shorter than POSTS_PER_REQUEST is taken as the last one. For example,
                    // 13 posts returned means no further requests.
                    _hasMorePosts = posts.size >= POSTS_PER_REQUEST
                    // The counter now points at the next page to fetch, so the state reports
                    // _currentPage - 1, the page just loaded.
                    _currentPage++
                    setState(
                        HomeState.FeedLoaded(
                            posts = _posts,
                            stories = _stories,
                            hasMorePosts = _hasMorePosts,
                            currentPage = _currentPage - 1
                        )
                    )
                } else {
                    // After a failed load the next attempt starts again from page 1.
                    _currentPage = 1
                    setState(
                        HomeState.FeedError(
                            message = error ?: "خطا در بارگذاری فید"
                        )
                    )
                }
            }
        }
    }

    private fun loadMorePosts(currentPosts: List<Post>) {
        // No guard here, because reduce only calls this after checking _isLoading and
        // _hasMorePosts.
        _isLoading = true

        viewModelScope.launch {
            repository.fetchPosts(_currentPage, null) { posts, error ->
                _isLoading = false
                if (error == null && posts != null) {
                    // The new page is appended to the list passed in with the event, not to
                    // _posts.
                    _posts = currentPosts + posts
                    _hasMorePosts = posts.size >= POSTS_PER_REQUEST
                    _currentPage++
                    setState(
                        HomeState.FeedLoaded(
                            posts = _posts,
                            stories = _stories,
                            hasMorePosts = _hasMorePosts,
                            currentPage = _currentPage - 1
                        )
                    )
                } else {
                    // On failure the posts already shown are kept and the page counter is left as
                    // it was, so the same page is requested next time.
                    setState(
                        HomeState.FeedLoaded(
                            posts = currentPosts,
                            stories = _stories,
                            hasMorePosts = _hasMorePosts,
                            currentPage = _currentPage - 1
                        )
                    )
                }
            }
        }
    }

    private fun loadStories() {
        viewModelScope.launch {
            repository.fetchStories { stories, error ->
                if (error == null && stories != null) {
                    _stories = stories.toMutableList()
                    // Fresh stories are pushed only when a feed is already showing. Otherwise they
                    // stay in _stories until the next FeedLoaded picks them up.
                    val currentState = state.value
                    if (currentState is HomeState.FeedLoaded) {
                        setState(
                            HomeState.FeedLoaded(
                                posts = currentState.posts,
                                stories = _stories,
                                hasMorePosts = currentState.hasMorePosts,
                                currentPage = currentState.currentPage
                            )
                        )
                    }
                }
            }
        }
    }

    override fun handleEffect(effect: HomeEffect) {
    }
}
