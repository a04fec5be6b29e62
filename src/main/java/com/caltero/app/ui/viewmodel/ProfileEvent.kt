package com.caltero.app.ui.viewmodel

import android.net.Uri

sealed interface ProfileEvent : MviEvent {
    object RefreshProfile : ProfileEvent
    /**
     * Fields left null appear to mean unchanged, but only the first three default to null; the
     * rest must be passed explicitly, so every call names bio through twoFactorCode even when
     * passing null.
     */
    data class UpdateProfile(
        val businessName: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val bio: String?,
        val city: String?,
        val province: String?,
        val avatarUri: Uri?,
        val isPrivate: Boolean?,
        val twoFactorEnabled: Boolean?,
        val twoFactorCode: String?
    ) : ProfileEvent
    /**
     * A null username with isOwnProfile true presumably loads the signed-in user's profile.
     */
    data class LoadProfile(
        val username: String?,
        val isOwnProfile: Boolean
    ) : ProfileEvent
    data class LoadPosts(
        val userId: Int
    ) : ProfileEvent
    data class LoadFollowers(
        val userId: Int
    ) : ProfileEvent
    data class LoadFollowing(
        val userId: Int
    ) : ProfileEvent
    /**
     * Carries the state before the toggle, so the handler decides follow versus unfollow from it.
     */
    data class ToggleFollow(val userId: Int, val isCurrentlyFollowing: Boolean) : ProfileEvent
    data class SwitchTab(val tab: ProfileTab) : ProfileEvent
}
