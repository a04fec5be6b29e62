package com.caltero.app.ui.order

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

/**
 * Rates the order and, when a tailor id is known, also rates the tailor with the same score and
 * comment.
 */
private class SubmitRatingAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: SimpleOrderCallback,
    private val tailorId: Int,
    private val ratingScore: MutableIntState,
    private val ratingComment: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Only this order rating request drives the toast and refresh.
        repo.api.submitOrderRating(orderId, ratingScore.intValue, ratingComment.value.trim(), simpleCallback)
        // A tailor id of zero or below means no tailor rating is sent.
        if (tailorId > 0) {
            repo.api.submitTailorRating(tailorId, ratingScore.intValue, ratingComment.value.trim(), NoOpRatingCallback())
        }
    }
}
