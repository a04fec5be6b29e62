package com.caltero.app.ui.profile

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository

/**
 * On the own profile opens the editor; otherwise toggles follow optimistically
 * and sends the request.
 */
internal class FollowClickAction(
    private val isOwnProfile: Boolean,
    private val repo: CalteroRepository,
    private val user: User,
    private val showEditProfileDialogDelegate: MutableState<Boolean>,
    private val isFollowingDelegate: MutableState<Boolean>,
    private val followersCountDelegate: MutableIntState,
    private val followingCountDelegate: MutableIntState,
    private val context: Context
) : () -> Unit {
    /**
     * Every press flips the state locally before the request is sent. Rapid taps each send their
     * own toggle, and each callback remembers its own previous value.
     */
    override fun invoke() {
        if (isOwnProfile) {
            showEditProfileDialogDelegate.value = true
        } else {
            val previous = isFollowingDelegate.value
            val newVal = !previous
            isFollowingDelegate.value = newVal
            // Unfollowing from 0 leaves the count at 0, which is why the error path checks for
            // greater than zero before subtracting.
            if (newVal) followersCountDelegate.intValue += 1
            else if (followersCountDelegate.intValue > 0) followersCountDelegate.intValue -= 1
            // The callback receives both the new value and the previous one, so it can either
            // confirm the toggle or roll it back.
            repo.api.followToggle(user.username, FollowToggleCallback(newVal, isFollowingDelegate, followersCountDelegate, followingCountDelegate, previous, context))
        }
    }
}
