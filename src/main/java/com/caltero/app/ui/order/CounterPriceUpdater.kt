package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores raw counter price text; parsing waits until submit.
 */
internal class CounterPriceUpdater(
    private val counterPrice: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        counterPrice.value = it
    }
}
