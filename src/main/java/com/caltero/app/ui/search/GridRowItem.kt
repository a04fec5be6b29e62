package com.caltero.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.models.Post
import kotlin.jvm.internal.Lambda

class GridRowItem(
    private val items: List<*>,
    private val gridColumns: Int,
    private val onNavigatePostDetail: Function1<Post, Unit>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if (changed and 0xe == 0) {
            dirty = dirty or if (composer.changed(item)) 4 else 2
        }
        if (changed and 0x70 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if (dirty and 0x2db == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
        }
        val postsInRow = items[index] as List<Post>
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            postsInRow.forEach { pst ->
                PostSearchGridTile(
                    post = pst,
                    modifier = Modifier.weight(1f),
                    onClick = PostDetailClick(onNavigatePostDetail, pst)
                )
            }
            // Pad an incomplete last row so tiles keep the same width
            repeat(gridColumns - postsInRow.size) {
                Spacer(Modifier.weight(1f))
            }
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
