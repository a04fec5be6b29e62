package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caltero.app.models.StoreOrder
import java.text.NumberFormat

@Suppress("ParameterListWrapping")
@Composable
private fun LazyItemScope.OrderItemContent(
    index: Int,
    items: List<StoreOrder>,
    formatter: NumberFormat?,
    onNavigateStoreOrderDetail: (StoreOrder) -> Unit,
    viewingStoreOrderId: MutableState<String>
) {
    // Index comes from the lazy list, so it must stay within items.
    val so = items[index]
    // Fails with an exception when formatter is null; callers must supply one before items render.
    StoreOrderCard(
        so,
        formatter!!,
        StoreOrderCardAction(onNavigateStoreOrderDetail, so, viewingStoreOrderId)
    )
}
