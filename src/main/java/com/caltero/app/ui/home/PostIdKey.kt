package com.caltero.app.ui.home

import com.caltero.app.models.Post

// کلید آیتم‌های پست در LazyColumn: شناسه پست
internal class PostIdKey : Function2<Int, Post, Any> {
    /**
     * Keys each LazyColumn item by post id rather than index, so items keep their state when the
     * list shifts; ids must be unique or Compose throws.
     */
    override operator fun invoke(
        index: Int,
        post: Post
    ): Any = post.id
}
