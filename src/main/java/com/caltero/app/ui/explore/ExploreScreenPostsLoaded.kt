package com.caltero.app.ui.explore

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post

/**
 * Completion callback for post loading; the second argument is ignored.
 */
private class ExploreScreenPostsLoaded(
    private val posts: MutableState<List<Post>>,
    private val isLoading: MutableState<Boolean>,
) : Function2<List<Post>?, String?, Unit> {

    override fun invoke(p1: List<Post>?, p2: String?) {
        // Null keeps existing posts while the loading flag is still cleared.
        p1?.let { posts.value = it }
        isLoading.value = false
    }
}
