package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

/**
 * Closes the profile menu and asks to confirm sign-out.
 */
internal class LogoutMenuAction(
    private val showProfileMenuDelegate: MutableState<Boolean>,
    private val showLogoutDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * The menu closes and the confirmation dialog opens; nothing is signed out until that dialog
     * is confirmed.
     */
    override fun invoke() {
        showProfileMenuDelegate.value = false
        showLogoutDialogDelegate.value = true
    }
}
