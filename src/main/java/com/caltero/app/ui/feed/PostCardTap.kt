package com.caltero.app.ui.feed

import androidx.compose.ui.geometry.Offset

/**
 * Single-tap handler; the tap position is ignored and the post is opened.
 */
internal class PostCardTap(
    private val onPostClick: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onPostClick()
    }
}
