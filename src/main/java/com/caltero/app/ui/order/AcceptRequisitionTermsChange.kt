package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes each edit of the terms text into its state.
 */
internal class AcceptRequisitionTermsChange(
    private val terms: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        terms.value = value
    }
}
