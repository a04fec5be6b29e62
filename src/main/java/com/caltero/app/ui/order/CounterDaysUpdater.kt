package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores raw counter days text; parsing waits until submit.
 */
internal class CounterDaysUpdater(
    private val counterDays: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        counterDays.value = it
    }
}
