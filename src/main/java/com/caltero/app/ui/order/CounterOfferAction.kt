package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

internal class CounterOfferAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: SimpleOrderCallback,
    private val counterPrice: MutableState<String>,
    private val counterDays: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // No check here: an unparseable price is sent as 0 and blank days as 14, and the reply
        // goes to simpleCallback.
        val price = counterPrice.value.toIntOrNull() ?: 0
        val days = counterDays.value.toIntOrNull() ?: 14
        repo.api.counterOfferOrder(orderId, price, days, simpleCallback)
    }
}

internal class CounterOfferAction2(
    private val req: JSONObject,
    private val price: Long,
    private val days: Int,
    private val counterOfferOrder: MutableState<JSONObject?>,
    private val counterPriceInput: MutableState<String>,
    private val counterDaysInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        counterOfferOrder.value = req
        counterPriceInput.value = if (price > 0) price.toString() else ""
        counterDaysInput.value = days.toString()
    }
}
