package com.caltero.app.ui.search

import com.caltero.app.models.Tailor
import com.caltero.app.models.User

/** `onClick = { onNavigateUserProfile(tailor.username) }`. */
@Suppress("FunctionName")
private class TailorProfileClick(
    private val onNavigateUserProfile: (String) -> Unit,
    private val tailor: Tailor,
) : () -> Unit {
    /**
     * Takes no arguments, so it can be passed straight to an onClick slot.
     */
    override fun invoke() {
        // Reads tailor.username at tap time, not at construction.
        onNavigateUserProfile(tailor.username)
    }
}

internal class TailorUserProfileClick(
    private val onNavigateUserProfile: (String) -> Unit,
    private val tailor: User,
) : () -> Unit {
    override fun invoke() {
        onNavigateUserProfile(tailor.username)
    }
}
