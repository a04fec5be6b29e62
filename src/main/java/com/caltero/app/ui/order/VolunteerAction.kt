package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

internal class VolunteerAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: SimpleOrderCallback,
    private val volunteerPrice: MutableState<String>,
    private val volunteerDays: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Unlike accept, there is no check here: an unparseable price is sent as 0 and blank days
        // as 14, and the reply goes to simpleCallback.
        val price = volunteerPrice.value.toIntOrNull() ?: 0
        val days = volunteerDays.value.toIntOrNull() ?: 14
        repo.api.volunteerForOpenOrder(orderId, price, days, simpleCallback)
    }
}
