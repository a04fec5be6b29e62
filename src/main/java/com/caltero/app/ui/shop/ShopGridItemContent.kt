package com.caltero.app.ui.shop

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.caltero.app.models.Product

/**
 * Grid cell content; every element of items must be a Product, otherwise the cast throws.
 */
private class ShopGridItemContent(
    private val items: List<Any?>,
    private val selectedProductForSheet: MutableState<Product?>,
) : @Composable
LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun LazyGridItemScope.invoke(
        index: Int,
    ) {
        val product = items[index] as Product
        // Tapping a card opens the product's bottom sheet
        ProductCard(
            product = product,
            onClick = remember(product) { { selectedProductForSheet.value = product } },
        )
    }
}
