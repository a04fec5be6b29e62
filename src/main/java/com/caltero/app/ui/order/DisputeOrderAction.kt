package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

/**
 * Sends a dispute for the order only when a reason was entered; a blank reason leaves the click
 * with no effect and no callback.
 */
private class DisputeOrderAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: SimpleOrderCallback,
    private val issueReason: MutableState<String>,
    private val issueDesc: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (issueReason.value.isNotBlank()) {
            // Both texts are trimmed before sending; the description may be empty.
            repo.api.disputeOrder(orderId, issueReason.value.trim(), issueDesc.value.trim(), simpleCallback)
        }
    }
}
