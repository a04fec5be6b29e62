package com.caltero.app.ui.order

import com.caltero.app.repository.CalteroRepository

/**
 * Moves one revision of the order to the "in_progress" status.
 */
private class MarkRevisionInProgressAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val revId: Int,
    private val simpleCallback: SimpleOrderCallback
) : () -> Unit {
    override fun invoke() {
        // The status string must match what the server accepts for revisions.
        repo.api.updateOrderRevisionStatus(orderId, revId, "in_progress", simpleCallback)
    }
}
