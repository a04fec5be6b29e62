package com.caltero.app.ui.profile

import com.caltero.app.models.User

/**
 * Opens the list of accounts this user follows.
 */
internal class OpenFollowingListAction(
    private val onNavigateUserList: (String, String) -> Unit,
    private val user: User
) : () -> Unit {
    /**
     * The literal "following" selects the list kind; the receiver must recognise this exact
     * string.
     */
    override fun invoke() {
        onNavigateUserList.invoke(user.username, "following")
    }
}
