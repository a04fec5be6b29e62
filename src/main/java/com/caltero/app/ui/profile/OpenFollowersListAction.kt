package com.caltero.app.ui.profile

import com.caltero.app.models.User

/**
 * Opens the list of this user's followers.
 */
internal class OpenFollowersListAction(
    private val onNavigateUserList: (String, String) -> Unit,
    private val user: User
) : () -> Unit {
    /**
     * The literal "followers" selects the list kind; the receiver must recognise this exact
     * string.
     */
    override fun invoke() {
        onNavigateUserList.invoke(user.username, "followers")
    }
}
