package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

class StoreOrderNavigateAction(
    private val onNavigateStoreOrderDetail: ((Int) -> Unit)?,
    private val so: com.caltero.app.models.StoreOrder,
    private val viewingStoreOrderId: MutableState<Int?>
) : (() -> Unit) {
    override fun invoke() {
        // The callback wins when present; only without it is the detail shown through local state.
        if (onNavigateStoreOrderDetail != null) {
            onNavigateStoreOrderDetail!!.invoke(so.id)
        } else {
            // Setting the state shows the store order detail in place rather than navigating away.
            viewingStoreOrderId.value = so.id
        }
    }
}
