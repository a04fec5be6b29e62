package com.caltero.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post

internal class PostsSectionHeader(
    private val postsListState: MutableState<List<Post>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionHeaderTitle("آثار و نمونه\u200cکارها", postsListState.value.size)
    }
}
