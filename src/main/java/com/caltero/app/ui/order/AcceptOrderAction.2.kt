package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Order

internal class AcceptOrderAction(
    private val req: Order,
    private val acceptingOrder: MutableState<Order?>,
) : Function0<Unit> {
    override fun invoke() {
        // Setting the state to this order marks it as the one being accepted.
        acceptingOrder.value = req
    }
}
