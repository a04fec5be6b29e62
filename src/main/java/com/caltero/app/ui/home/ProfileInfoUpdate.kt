package com.caltero.app.ui.home

import androidx.compose.runtime.MutableState
import com.caltero.app.models.User

internal class ProfileInfoUpdate(
    private val myAvatar: MutableState<String?>,
    private val myUsername: MutableState<String>,
) : (User?, String?) -> Unit {
    /**
     * The token is ignored; a null user resets the avatar to null and the username to empty.
     */
    override fun invoke(user: User?, token: String?) {
        // A blank avatar URL becomes null, so "no avatar" has a single form.
        myAvatar.value = user?.avatarUrl?.ifBlank { null }
        myUsername.value = user?.username ?: ""
    }
}
