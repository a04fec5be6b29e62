package com.caltero.app.ui.order

import androidx.compose.runtime.MutableIntState

/**
 * Sets the rating score to this star's value when tapped.
 */
private class SetRatingStarAction(
    private val star: Int,
    private val ratingScore: MutableIntState
) : () -> Unit {
    override fun invoke() {
        ratingScore.intValue = star
    }
}
