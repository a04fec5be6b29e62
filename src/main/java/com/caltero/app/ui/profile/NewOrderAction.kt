package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState
import com.caltero.app.models.User

/**
 * Opens create-order for this account, confirming the unverified-counterparty
 * risk warning first.
 */
internal class NewOrderAction(
    private val isCounterpartyUnverified: Boolean,
    private val onNavigateNewOrder: (Int) -> Unit,
    private val user: User,
    private val riskPendingActionDelegate: MutableState<String>,
    private val showRiskModalDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * For an unverified counterparty, "order" is recorded so the risk modal can resume this action
     * once it is confirmed.
     */
    override fun invoke() {
        if (isCounterpartyUnverified) {
            riskPendingActionDelegate.value = "order"
            showRiskModalDelegate.value = true
        } else onNavigateNewOrder.invoke(user.id)
    }
}
