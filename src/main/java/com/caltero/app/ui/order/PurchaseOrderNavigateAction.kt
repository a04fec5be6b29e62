package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

        class PurchaseOrderNavigateAction(
            private val onNavigateStoreOrderDetail: ((Int) -> Unit)?,
            private val po: com.caltero.app.models.StoreOrder,
            private val viewingStoreOrderId: MutableState<Int?>
        ) : (() -> Unit) {
            override fun invoke() {
                // Same fallback as the store order action: use the callback if given, otherwise
                // set viewingStoreOrderId so the detail opens in place.
                if (onNavigateStoreOrderDetail != null) {
                    onNavigateStoreOrderDetail!!.invoke(po.id)
                } else {
                    viewingStoreOrderId.value = po.id
                }
            }
        }
