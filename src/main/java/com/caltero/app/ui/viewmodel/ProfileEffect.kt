package com.caltero.app.ui.viewmodel

/**
 * One-shot profile screen actions; sealed, so a `when` over ProfileEffect must handle every case
 * listed here or fail to compile.
 */
sealed interface ProfileEffect : MviEffect {
    data class NavigateToPostDetail(val postId: Int, val slug: String) : ProfileEffect
    data class NavigateToFollowers(val userId: Int, val username: String) : ProfileEffect
    data class NavigateToFollowing(val userId: Int, val username: String) : ProfileEffect
    object NavigateToSettings : ProfileEffect
    object NavigateToEditProfile : ProfileEffect
    object NavigateToTailorDashboard : ProfileEffect
    data class NavigateToChat(val otherUserId: Int, val username: String) : ProfileEffect
    object OpenImagePicker : ProfileEffect
    /**
     * isError defaults to false, so plain ShowToast(message) is a non-error toast.
     */
    data class ShowToast(val message: String, val isError: Boolean = false) : ProfileEffect
    data class HapticFeedback(val type: HapticType = HapticType.Light) : ProfileEffect
}
