package com.caltero.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post
import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroPostCardUiUx

/**
 * Home feed items: one post card per post. When one of the last four posts
 * is shown, the next page is loaded.
 */
fun LazyListScope.ItemsIndexedContent(
    items: List<Post>,
    displayPosts: List<Post>,
    onNavigateNewOrder: (Tailor?) -> Unit,
    repo: CalteroRepository,
    isLoading: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    hasMorePages: MutableState<Boolean>,
    selectedCategory: MutableState<String>,
    currentPage: MutableIntState,
    allPosts: MutableState<List<Post>>,
    onNavigateUserProfile: (String) -> Unit,
    categoryServerPosts: MutableState<List<Post>>,
    selectedPostForOptions: MutableState<Post?>,
    onNavigatePostDetail: (String) -> Unit
) {
    itemsIndexed(
        items = items,
        key = { _, post -> post.id }
    ) { index, post ->
        if (index >= displayPosts.size - 4) {
            // Keyed on the list size, so the load fires once per page size, not once per visible
            // item; a new page changes the size and lets the next trigger run.
            LaunchedEffect(displayPosts.size) {
                // Guards against overlapping loads: no fetch while a first load or another page
                // load is running, or after an empty page ended paging.
                if (!isLoading.value && !isLoadingMore.value && hasMorePages.value) {
                    isLoadingMore.value = true
                    val nextPage = currentPage.intValue + 1
                    repo.getPosts(nextPage, selectedCategory.value) { newPosts ->
                        if (newPosts.isEmpty()) {
                            // An empty page is taken as the end of the feed, and no later load is
                            // attempted.
                            hasMorePages.value = false
                        } else {
                            allPosts.value = allPosts.value + newPosts
                            // The page number advances only after a non-empty result, so a page
                            // that returned nothing is not counted.
                            currentPage.intValue = nextPage
                        }
                        // Cleared on both outcomes, so later triggers can run again.
                        isLoadingMore.value = false
                    }
                }
            }
        }
        val displayName = post.authorName.ifBlank {
            post.authorUsername.ifBlank { "\u0647\u0646\u0631\u0645\u0646\u062f \u0646\u0698\u0648\u0627" }
        }
        val mediaUrl = post.imageUrl.ifBlank { post.videoUrl }
        val timeAgo = post.createdAt.ifBlank { "\u0633\u0647 \u0631\u0648\u0632 \u067e\u06cc\u0634" }
        CalteroPostCardUiUx(
            displayName,
            post.authorUsername,
            post.authorAvatar,
            post.isVerified,
            post.isTailor,
            post.isPremium,
            post.badgeType,
            false,
            post.caption,
            mediaUrl,
            post.isVideo,
            post.location,
            timeAgo,
            post.acceptsSimilarOrders,
            post.isLiked,
            post.isSaved,
            onAuthorClick = { onNavigateUserProfile(post.authorUsername) },
            onOrderClick = { onNavigateNewOrder(null) },
            onLikeClick = {
                // Optimistic update in both lists before the server call
                val updateFn: (Post) -> Post = {
                    if (it.id == post.id) {
                        // Toggling from the item's current state keeps count and flag consistent,
                        // e.g. liked with 10 likes becomes unliked with 9.
                        it.copy(
                            likesCount = if (it.isLiked) it.likesCount - 1 else it.likesCount + 1,
                            isLiked = !it.isLiked
                        )
                    } else {
                        it
                    }
                }
                allPosts.value = allPosts.value.map(updateFn)
                categoryServerPosts.value = categoryServerPosts.value.map(updateFn)
                repo.toggleLike(post.id, post.isLiked, post.likesCount) { }
            },
            onSaveClick = {
                val updateFn: (Post) -> Post = {
                    if (it.id == post.id) {
                        // Same toggle as for likes: saved with 3 saves becomes unsaved with 2.
                        it.copy(
                            savesCount = if (it.isSaved) it.savesCount - 1 else it.savesCount + 1,
                            isSaved = !it.isSaved
                        )
                    } else {
                        it
                    }
                }
                allPosts.value = allPosts.value.map(updateFn)
                categoryServerPosts.value = categoryServerPosts.value.map(updateFn)
                repo.toggleSave(post.id, post.isSaved, post.savesCount) { }
            },
            onMoreClick = { selectedPostForOptions.value = post },
            onPostClick = { onNavigatePostDetail(post.slug.ifBlank { post.id.toString() }) }
        )
    }
}
