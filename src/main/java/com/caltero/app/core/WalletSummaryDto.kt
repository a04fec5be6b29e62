/*
 * Groups three Long amounts with a list of WalletTransactionDto entries, all read-only.
 */
package com.caltero.app.core

data class WalletSummaryDto(
    val balanceRial: Long,
    val totalInRial: Long,
    val totalOutRial: Long,
    val transactions: List<WalletTransactionDto>
)
