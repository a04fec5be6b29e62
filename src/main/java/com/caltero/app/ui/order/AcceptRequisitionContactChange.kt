package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes each edit of the contact text into its state.
 */
internal class AcceptRequisitionContactChange(
    private val contact: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        contact.value = value
    }
}
