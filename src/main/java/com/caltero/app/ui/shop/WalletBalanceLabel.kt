package com.caltero.app.ui.shop

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

class WalletBalanceLabel(
    private val walletBalance: MutableState<Long>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Balance is narrowed to Int for formatPrice, so values above Int.MAX_VALUE would wrap.
        Text(
            "کیف پول نژوا (موجودی: ${formatPrice(getWalletBalance(walletBalance).toInt())})",
            fontSize = 11.sp
        )
    }
}
