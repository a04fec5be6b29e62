package com.caltero.app.ui.explore

import com.caltero.app.models.Post

/**
 * Maps a grid index to the caller's per-post key; the index must be within items.
 */
private class ExplorePostsGridKey(
    private val key: (Post) -> Any?,
    private val items: List<Post>,
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
