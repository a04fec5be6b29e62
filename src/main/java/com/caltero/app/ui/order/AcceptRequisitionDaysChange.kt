package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes each edit of the days text into its state.
 */
internal class AcceptRequisitionDaysChange(
    private val daysStr: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        daysStr.value = value
    }
}
