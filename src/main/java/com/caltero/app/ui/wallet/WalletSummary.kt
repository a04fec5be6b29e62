package com.caltero.app.ui.wallet

/** Wallet totals. All monetary fields are in toman. */
data class WalletSummary(
    val totalDepositsToman: Long,
    val totalWithdrawalsToman: Long,
    val escrowHeldToman: Long,
)
