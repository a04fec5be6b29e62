package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState
import com.caltero.app.models.User

/**
 * Opens a chat with this account, confirming the unverified-counterparty
 * risk warning first.
 */
internal class ChatAction(
    private val isCounterpartyUnverified: Boolean,
    private val onNavigateChat: (Int, String, String) -> Unit,
    private val user: User,
    private val displayName: String,
    private val riskPendingActionDelegate: MutableState<String>,
    private val showRiskModalDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * For an unverified counterparty, "chat" is stored and the risk modal is shown; navigation
     * waits until the warning is accepted.
     */
    override fun invoke() {
        if (isCounterpartyUnverified) {
            riskPendingActionDelegate.value = "chat"
            showRiskModalDelegate.value = true
        } else onNavigateChat.invoke(user.id, displayName, user.avatarUrl)
    }
}
