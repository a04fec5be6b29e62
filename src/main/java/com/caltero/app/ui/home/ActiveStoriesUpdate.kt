package com.caltero.app.ui.home

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Story
import com.caltero.app.ui.common.isStoryWithin24Hours

internal class ActiveStoriesUpdate(
    private val stories: MutableState<List<Story>>,
) : (List<Story>?, String?) -> Unit {
    /**
     * A null list clears the stories; the token is ignored.
     */
    override fun invoke(list: List<Story>?, token: String?) {
        // Keeps only stories that isStoryWithin24Hours accepts for their createdAt and expiresAt.
        stories.value = (list ?: emptyList()).filter {
            isStoryWithin24Hours(it.createdAt, it.expiresAt)
        }
    }
}
