package com.caltero.app.ui.viewmodel

/**
 * Sealed, so every user action handled by the view model is listed here. Register carries the
 * token from NavigateToRegister, and Verify2fa carries the token from NavigateTo2fa.
 */
sealed interface AuthEvent : MviEvent {
    data class SendOtp(val phoneNumber: String) : AuthEvent
    data class ResendOtp(val phoneNumber: String) : AuthEvent
    data class VerifyOtp(val phoneNumber: String, val code: String) : AuthEvent
    data class Verify2fa(val twofaToken: String, val code: String) : AuthEvent
    data class Register(
        val registerToken: String,
        val username: String,
        val businessName: String,
        val province: String,
        val city: String
    ) : AuthEvent
    object Logout : AuthEvent
    object ClearError : AuthEvent
}
