package com.caltero.app.ui.viewmodel

// ─── Support Effects ───

sealed interface SupportEffect : MviEffect {
    /**
     * Effects are one-shot events, unlike state, so a toast is not replayed when the state is
     * collected again.
     */
    data class ShowToast(val message: String, val isError: Boolean = false) : SupportEffect

    data class NavigateToTicketDetail(val ticketId: Int) : SupportEffect

    data class HapticFeedback(val type: HapticType = HapticType.Light) : SupportEffect

    /**
     * Defaults to a light haptic when no type is given.
     */
    object CloseCreateTicketDialog : SupportEffect
}
