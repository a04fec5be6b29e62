package com.caltero.app.ui.wallet

/**
 * Fills the wallet balance and deposit/withdraw summary from the wallet API response.
 */
class WalletSummaryCallback internal constructor(
    private val balanceRial: androidx.compose.runtime.MutableLongState,
    private val summary: androidx.compose.runtime.MutableState<WalletSummary>
) : com.caltero.app.CalteroApiClient.Callback<org.json.JSONObject> {
    override fun onSuccess(res: org.json.JSONObject) {
        // Balance stays in rial; missing fields read as 0.
        setWalletBalance(balanceRial, res.optLong("balance", 0))
        val depR = res.optLong("total_deposit", 0)
        val widR = res.optLong("total_withdraw", 0)
        // Totals arrive in rial; the summary holds toman.
        setWalletSummary(
            summary,
            WalletSummary(
                deposited = depR / 10L,
                withdrawn = widR / 10L,
                pendingWithdrawRial = 0L
            )
        )
    }

    /**
     * Errors are ignored, so the previous balance and summary remain shown.
     */
    override fun onError(err: String) {}
}
