package com.caltero.app.ui.home

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post

/**
 * Closes the options sheet and hands the author's username to the navigation callback.
 */
internal class ViewAuthorProfileOption(
    private val onNavigateUserProfile: (String) -> Unit,
    private val activePost: Post,
    private val selectedPostForOptions: MutableState<Post?>,
) : () -> Unit {
    override fun invoke() {
        selectedPostForOptions.value = null
        onNavigateUserProfile(activePost.authorUsername)
    }
}
