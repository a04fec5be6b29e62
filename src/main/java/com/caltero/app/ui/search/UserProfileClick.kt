package com.caltero.app.ui.search

import com.caltero.app.models.User

internal class UserProfileClick(
    private val onNavigateUserProfile: (String) -> Unit,
    private val user: User,
) : () -> Unit {
    override fun invoke() {
        onNavigateUserProfile(user.username)
    }
}
