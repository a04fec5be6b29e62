package com.caltero.app.ui.search

import com.caltero.app.models.Post

internal class PostNavigationAction(
    private val onNavigatePostDetail: (String) -> Unit,
    private val post: Post,
) : Function0<Unit> {
    /**
     * Slugs are preferred in the detail route. A blank slug, including whitespace only, falls back
     * to the id as text.
     */
    override fun invoke() {
        val postSlug = post.slug
        // Fall back to the numeric id when the post has no slug
        onNavigatePostDetail(if (postSlug.isBlank()) post.id.toString() else postSlug)
    }
}
