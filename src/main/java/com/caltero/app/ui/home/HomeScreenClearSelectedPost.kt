package com.caltero.app.ui.home

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post

internal class HomeScreenClearSelectedPost(
    private val selectedPostForOptions: MutableState<Post?>
) : () -> Unit {
    override fun invoke() {
        // Clearing the selection to null dismisses whatever shows options for the selected post.
        selectedPostForOptions.value = null
    }
}
