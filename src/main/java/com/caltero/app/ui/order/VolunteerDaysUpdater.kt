package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores raw volunteer days text; parsing waits until submit.
 */
internal class VolunteerDaysUpdater(
    private val volunteerDays: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        volunteerDays.value = it
    }
}
