package com.caltero.app.ui.viewmodel

/**
 * Sealed, so a `when` over effects must handle every case; each effect is a one-shot action rather
 * than persistent state.
 */
sealed interface AuthEffect : MviEffect {
    data class ShowToast(val message: String, val isError: Boolean = false) : AuthEffect
    data class HapticFeedback(val type: HapticType = HapticType.Light) : AuthEffect
    object NavigateToHome : AuthEffect
    data class NavigateToRegister(val registerToken: String, val phoneNumber: String) : AuthEffect
    data class NavigateTo2fa(val twofaToken: String) : AuthEffect
}
