package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes each edit of the address text into its state.
 */
internal class AcceptRequisitionAddressChange(
    private val address: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        address.value = value
    }
}
