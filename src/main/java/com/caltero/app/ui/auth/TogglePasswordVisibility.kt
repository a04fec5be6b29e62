package com.caltero.app.ui.auth

import androidx.compose.runtime.MutableState

class TogglePasswordVisibility(
    private val passwordVisible: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Flips the shared state, so each call alternates between shown and hidden.
     */
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
