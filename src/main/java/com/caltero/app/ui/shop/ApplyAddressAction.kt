package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

private class ApplyAddressAction(
    private val address: SavedUserAddress,
    private val selectedAddressId: MutableState<Int?>,
    private val recipientName: MutableState<String>,
    private val recipientPhone: MutableState<String>,
    private val city: MutableState<String>,
    private val postalCode: MutableState<String>,
    private val addressText: MutableState<String>
) : () -> Unit {
    /**
     * Copies every field of the chosen address over the form, discarding any edits in the current
     * fields.
     */
    override fun invoke() {
        selectedAddressId.value = address.id
        recipientName.value = address.recipientName
        recipientPhone.value = address.phone
        city.value = address.city
        postalCode.value = address.postalCode
        addressText.value = address.addressText
    }
}
