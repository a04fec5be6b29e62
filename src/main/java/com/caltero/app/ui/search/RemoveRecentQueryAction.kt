package com.caltero.app.ui.search

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Removes one entry from the recent list; SnapshotStateList notifies Compose so the list redraws.
 */
internal class RemoveRecentQueryAction(
    private val recentQueries: SnapshotStateList<String>,
    private val itemText: String
) : () -> Unit {
    override fun invoke() {
        // Only the first equal entry goes; if none matches, nothing changes.
        recentQueries.remove(itemText)
    }
}
