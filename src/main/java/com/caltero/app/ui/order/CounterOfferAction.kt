package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

internal class CounterOfferAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: SimpleCallback,
    private val counterPrice: MutableState<String>,
    private val counterDays: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // No check here: an unparseable price is sent as 0 and blank days as 14, and the reply
        // goes to simpleCallback.
        val price = readCounterPrice(counterPrice).toIntOrNull() ?: 0
        val days = readCounterDays(counterDays).toIntOrNull() ?: 14
        repo.api.counterOfferOrder(orderId, price, days, simpleCallback)
    }
}
