package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

/**
 * Shows the posts tab.
 */
internal class SelectPostsTabAction(
    private val selectedTabDelegate: MutableState<ProfileSubTab>
) : () -> Unit {
    /**
     * Only the state changes here; the posts list reacts to this value.
     */
    override fun invoke() {
        selectedTabDelegate.value = ProfileSubTab.Posts
    }
}
