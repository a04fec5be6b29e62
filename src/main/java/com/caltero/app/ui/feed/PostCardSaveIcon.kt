package com.caltero.app.ui.feed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.models.PostDto

/**
 * Save button glyph: filled gold bookmark when saved, white outline otherwise; drawn smaller than
 * the like icon.
 */
private class PostCardSaveIcon(
    private val post: PostDto
) {
    @Composable
    operator fun invoke() {
        // Icon and tint both read savedByMe, so they always change together.
        Icon(
            imageVector = if (post.savedByMe) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
            contentDescription = "نشان کردن",
            modifier = Modifier.size(24.dp),
            tint = if (post.savedByMe) accentGold else textWhite
        )
    }
}
