package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

/**
 * Click handler object that selects online payment.
 */
class OnlinePayMethodSelect(
    private val payMethod: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The literal "online" is sent unchanged as payMethod to checkoutStoreOrderFull.
        setPayMethod(payMethod, "online")
    }
}
