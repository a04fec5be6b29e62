package com.caltero.app.ui.search

import com.caltero.app.models.User

internal class TailorProfileClick(
    private val onNavigateUserProfile: (String) -> Unit,
    private val tailor: User,
) : () -> Unit {
    override fun invoke() {
        onNavigateUserProfile(tailor.username)
    }
}
