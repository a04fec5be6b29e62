package com.caltero.app.ui.feed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import com.caltero.app.models.PostDto

/**
 * Like button glyph: filled red heart when liked, white outline otherwise.
 */
private class PostCardLikeIcon(
    private val post: PostDto
) {
    @Composable
    operator fun invoke() {
        // Icon and tint both read likedByMe, so they always change together.
        Icon(
            imageVector = if (post.likedByMe) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = "پسندیدن",
            modifier = Modifier.size(26.dp),
            tint = if (post.likedByMe) likeRed else textWhite
        )
    }
}
