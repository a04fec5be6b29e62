package com.caltero.app.ui.shop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.caltero.app.models.StoreOrder

// LazyColumn item body that renders one order card of the store.
class OrderItemContent(
    private val items: List<StoreOrder>,
    private val onNavigateStoreOrderDetail: (Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Reads from the list captured at construction, so the index must be valid for that list.
        val order = items[index]
        StoreOrderCard(
            order = order,
            onOpen = StoreOrderClick(onNavigateStoreOrderDetail, order)
        )
    }
}
