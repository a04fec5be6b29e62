package com.caltero.app.ui.wallet

import androidx.compose.runtime.MutableState

// Puts the whole available balance into the amount field.
internal class WithdrawFillAvailableBalance(
    private val availableBalanceToman: Long,
    private val amountToman: MutableState<String>,
) : Function0<Unit> {
  /**
   * Overwrites any typed amount with the plain decimal balance, e.g. 250000 becomes "250000" with
   * no separators.
   */
  override operator fun invoke() {
    amountToman.value = availableBalanceToman.toString()
  }
}
