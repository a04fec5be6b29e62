package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores raw volunteer price text; parsing waits until submit.
 */
internal class VolunteerPriceUpdater(
    private val volunteerPrice: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        volunteerPrice.value = it
    }
}
