package com.caltero.app.ui.explore

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.caltero.app.models.Post

/**
 * Renders one post cell in the lazy grid, skipping work when Compose reports nothing changed.
 */
private class ExplorePostsGridItemContent(
    private val items: List<Post>,
    private val onPostClick: (Post) -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C461@19441L22:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // Bits 0xe hold the scope's change state; when unknown, compare it and record 4 (changed)
        // or 2 (same).
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Bits 0x70 hold the index's change state; 32 means changed, 16 means same.
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skip recomposition when neither the scope nor the index changed
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    key = 699646206,
                    dirty1 = dirty,
                    dirty2 = -1,
                    info = "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:461)"
                )
            }
            // The post is captured so the click lambda reports this exact post even if the list
            // changes later.
            val post = items[index]
            ExplorePostCard(
                post = post,
                onClick = { onPostClick(post) },
                composer,
                8
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
