package com.caltero.app.ui.feed

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.caltero.app.models.PostDto
import kotlinx.coroutines.CoroutineScope

/**
 * Binds a post card's pointer input to tap detection: double tap likes, single tap opens.
 */
private class PostCardGestures(
    private val post: PostDto,
    private val onLikeClick: () -> Unit,
    private val scope: CoroutineScope,
    private val showHeartAnimation: MutableState<Boolean>,
    private val onPostClick: () -> Unit
) {
    suspend operator fun invoke(pointerInputScope: PointerInputScope) {
        // With onDoubleTap set, single taps fire only after the double-tap timeout passes.
        pointerInputScope.detectTapGestures(
            onDoubleTap = PostCardDoubleTapLike(post, onLikeClick, scope, showHeartAnimation),
            onTap = PostCardTap(onPostClick)
        )
    }
}
