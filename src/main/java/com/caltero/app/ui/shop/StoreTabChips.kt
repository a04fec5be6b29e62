package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.caltero.app.models.Product
import com.caltero.app.models.StoreOrder

/**
 * Two-tab selector for the store screen; tab index 0 means products and 1 means orders, and any
 * other value leaves both chips unselected.
 */
@Composable
private fun LazyItemScope.StoreTabChips(
    selectedTab: MutableIntState,
    products: MutableState<List<Product>>,
    orders: MutableState<List<StoreOrder>>
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        FilterChip(
            selected = selectedTab.intValue == 0,
            onClick = remember { ProductsChipSelect(selectedTab) },
            label = { ProductsChipLabel(products) }
        )
        FilterChip(
            selected = selectedTab.intValue == 1,
            onClick = remember { OrdersChipSelect(selectedTab) },
            label = { OrdersChipLabel(orders) }
        )
    }
}
