package com.caltero.app.ui.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.caltero.app.models.Post

/**
 * Adapts a per-post span function to the grid's index-based span callback; index must be within
 * items.
 */
class SpanLambda(
    private val span: (LazyGridItemSpanScope, Post) -> GridItemSpan,
    private val items: List<Post>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
