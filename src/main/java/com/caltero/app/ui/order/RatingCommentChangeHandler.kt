package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Keeps the rating comment state in step with each edit of the field.
 */
private class RatingCommentChangeHandler(
    private val ratingComment: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        ratingComment.value = it
    }
}
