package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState
import com.caltero.app.models.User

private class RiskModalConfirm(
    private val onNavigateChat: (Int, String, String) -> Unit,
    private val user: User,
    private val displayName: String,
    private val onNavigateNewOrder: (Int) -> Unit,
    private val showRiskModalState: MutableState<Boolean>,
    private val riskPendingActionState: MutableState<String?>,
) : () -> Unit {
    /**
     * Closes the modal first, then routes by pending action; any value other than "chat" or
     * "order", including null, only closes it.
     */
    override fun invoke() {
        showRiskModalState.value = false
        if (riskPendingActionState.value == "chat") {
            // Chat navigation needs the user's id, display name and avatar URL.
            onNavigateChat(user.id, displayName, user.avatarUrl)
        } else if (riskPendingActionState.value == "order") {
            onNavigateNewOrder(user.id)
        }
    }
}
