package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

/**
 * Click handler object that selects the wallet as the payment method.
 */
class WalletPayMethodSelect(
    private val payMethod: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The literal "wallet" must match the value the checkout request sends as payMethod.
        setPayMethod(payMethod, "wallet")
    }
}
