package com.caltero.app.ui.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Makes a grid item span all three columns.
 */
internal object FullRowSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * The value 3 must match the grid's column count, or header rows will not fill the full width.
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(3)
    }
}
