package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

/**
 * Resolves the order's delivery issue, sending the typed note or a fixed default text.
 */
private class ResolveDeliveryIssueAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: SimpleOrderCallback,
    private val resolveNote: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        repo.api.resolveOrderDeliveryIssue(
            orderId,
            resolveNote.value.takeIf { it.isNotBlank() } ?: "مشکل پیگیری و برطرف شد",
            simpleCallback
        )
    }
}
