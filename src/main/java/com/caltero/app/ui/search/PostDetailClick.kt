package com.caltero.app.ui.search

import com.caltero.app.models.Post

internal class PostDetailClick(
    private val onNavigatePostDetail: (String) -> Unit,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        onNavigatePostDetail(if (post.slug.isBlank()) post.id.toString() else post.slug)
    }
}
