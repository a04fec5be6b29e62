package com.caltero.app.ui.search

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Empties the whole recent-query list; an empty list stays empty.
 */
internal class ClearRecentQueriesAction(
    private val recentQueries: SnapshotStateList<String>
) : () -> Unit {
    override fun invoke() {
        recentQueries.clear()
    }
}
