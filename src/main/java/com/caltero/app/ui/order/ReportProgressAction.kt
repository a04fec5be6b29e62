package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Order

internal class ReportProgressAction(
    private val req: Order,
    private val reportingProgressOrder: MutableState<Order?>,
) : Function0<Unit> {
    override fun invoke() {
        // Setting the state to this order marks it as the one whose progress is being reported.
        reportingProgressOrder.value = req
    }
}
