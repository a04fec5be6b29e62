package com.caltero.app.ui.wallet

private class SubmitChargeAction(
    private val amountTomanStr: androidx.compose.runtime.MutableState<String>,
    private val context: android.content.Context,
    private val repo: com.caltero.app.repository.CalteroRepository,
    private val isConnecting: androidx.compose.runtime.MutableState<Boolean>,
    private val onPaymentInitiated: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Blank, non-numeric or out-of-Int-range input becomes 0, so submitCharge always receives
        // an Int rather than failing here.
        val amount = getOnlineChargeAmount(amountTomanStr).trim().toIntOrNull() ?: 0
        submitCharge(context, repo, isConnecting, onPaymentInitiated, amount)
    }
}
