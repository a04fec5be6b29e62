package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import kotlinx.coroutines.launch

class ToggleLikeCallback(
    private val callback: ((Boolean) -> Unit)?,
    private val newStatus: Boolean,
    private val repository: CalteroRepository,
    private val currentStatus: Boolean,
    private val postId: Int,
    private val currentCount: Int
) : CalteroApiClient.Callback<Boolean> {
    override fun onSuccess(result: Boolean) {
        callback?.invoke(newStatus)
    }
    /**
     * The database row is restored in the background while the callback gets the prior status at
     * once, so the two can briefly disagree.
     */
    override fun onError(error: String) {
        // Revert optimistic update
        repository.ioScope.launch {
            repository.db.postDao().updateLikeStatus(postId, currentStatus, currentCount)
        }
        callback?.invoke(currentStatus)
    }
}
