package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

import com.caltero.app.models.User

private class WalletBalanceUpdater(
    private val walletBalance: MutableState<Long>
) : (User?, String?) -> Unit {
    override fun invoke(user: User?, message: String?) {
        // A null user, such as a failed load, shows a zero balance; the message is ignored.
        walletBalance.value = user?.walletBalance ?: 0L
    }
}
