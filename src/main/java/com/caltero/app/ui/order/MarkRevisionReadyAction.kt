package com.caltero.app.ui.order

import com.caltero.app.repository.CalteroRepository

/**
 * Moves one revision of the order to the "ready" status.
 */
private class MarkRevisionReadyAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val revId: Int,
    private val simpleCallback: SimpleOrderCallback
) : () -> Unit {
    override fun invoke() {
        // Result, success or error, is reported through the shared order callback.
        repo.api.updateOrderRevisionStatus(orderId, revId, "ready", simpleCallback)
    }
}
