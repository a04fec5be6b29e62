package com.caltero.app.ui.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.caltero.app.models.Post

/**
 * Same index-to-post span adapter as SpanLambda, with deprecation warnings suppressed.
 */
@Suppress("Deprecation", "DEPRECATION")
class SpanLambdaAlt(
    private val span: (LazyGridItemSpanScope, Post) -> GridItemSpan,
    private val items: List<Post>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
