package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Submit handler for accepting a requisition; reads all form fields at press time.
 */
internal class AcceptRequisitionSubmitAction(
    private val onSubmit: (Int, Int, String, String, String, String) -> Unit,
    private val priceStr: MutableState<String>,
    private val daysStr: MutableState<String>,
    private val address: MutableState<String>,
    private val postalCode: MutableState<String>,
    private val contact: MutableState<String>,
    private val terms: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A missing or non-numeric price becomes 0, which the check below rejects, so submission
        // needs an explicit positive price.
        val price = priceStr.value.toIntOrNull() ?: 0
        // Falls back to 7 days when the field is empty or not a number
        val days = daysStr.value.toIntOrNull() ?: 7
        // Nothing is submitted and no feedback is given when price or days are not positive or the
        // address is blank; a negative days entry parses and is rejected here.
        if (price > 0 && days > 0 && address.value.isNotBlank()) {
            onSubmit(
                price,
                days,
                address.value,
                postalCode.value,
                contact.value,
                terms.value
            )
        }
    }
}
