package com.caltero.app.ui.explore

import com.caltero.app.models.Post

/**
 * Maps a grid index to the caller's content type for that post, letting similar cells reuse
 * compositions.
 */
private class ExplorePostsGridContentType(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>,
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
