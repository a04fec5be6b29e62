package com.caltero.app.ui.wallet

import androidx.compose.runtime.MutableState

/**
 * Stores the given text unchanged, so any filtering must happen before invoke.
 */
internal class WithdrawAmountChanged(
    private val amountToman: MutableState<String>,
) : Function1<String, Unit> {
  override operator fun invoke(filtered: String) {
    amountToman.value = filtered
  }
}
