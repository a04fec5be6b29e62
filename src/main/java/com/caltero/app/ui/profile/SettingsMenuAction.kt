package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

/**
 * Closes the profile menu and opens the settings screen.
 */
internal class SettingsMenuAction(
    private val onNavigateSettings: () -> Unit,
    private val showProfileMenuDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * The menu is closed first so it is not left open underneath or on return from settings.
     */
    override fun invoke() {
        showProfileMenuDelegate.value = false
        onNavigateSettings.invoke()
    }
}
