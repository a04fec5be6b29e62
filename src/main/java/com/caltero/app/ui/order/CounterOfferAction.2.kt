package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class CounterOfferAction(
    private val req: JSONObject,
    private val price: Long,
    private val days: Int,
    private val counterOfferOrder: MutableState<JSONObject?>,
    private val counterPriceInput: MutableState<String>,
    private val counterDaysInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setCounterOfferOrder(counterOfferOrder, req)
        setCounterPriceInput(counterPriceInput, if (price > 0) price.toString() else "")
        setCounterDaysInput(counterDaysInput, days.toString())
    }
}
