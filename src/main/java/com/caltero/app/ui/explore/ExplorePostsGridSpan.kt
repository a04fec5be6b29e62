package com.caltero.app.ui.explore

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.caltero.app.models.Post

/**
 * Adapts a per-post span lambda to the index-based form the lazy grid calls, passing the span
 * scope through unchanged.
 */
private class ExplorePostsGridSpan(
    private val span: (LazyGridItemSpanScope, Post) -> GridItemSpan,
    private val items: List<Post>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan {
        return span(p1, items[p2])
    }
}
