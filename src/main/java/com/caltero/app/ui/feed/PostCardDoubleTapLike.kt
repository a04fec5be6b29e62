package com.caltero.app.ui.feed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.caltero.app.models.PostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Double-tap handler for a post card. It only ever likes, never unlikes, so a second double tap on
 * a liked post just replays the heart.
 */
internal class PostCardDoubleTapLike(
    private val post: PostDto,
    private val onLikeClick: () -> Unit,
    private val scope: CoroutineScope,
    private val showHeartAnimation: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Guard keeps double tap from toggling an existing like off.
        if (!post.likedByMe) onLikeClick()
        showHeartAnimation.value = true
        // Keep the heart overlay visible briefly, then hide it again.
        scope.launch {
            // Each tap starts its own timer, so an earlier timer can hide a heart shown by a later
            // tap.
            delay(900)
            showHeartAnimation.value = false
        }
    }
}
