package com.caltero.app.ui.shop

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.caltero.app.models.Product
import com.caltero.app.repository.CalteroRepository

import java.text.NumberFormat

// LazyColumn item body that renders one product card of the store.
class ProductItemContent(
    private val items: List<Product>,
    private val priceFormat: NumberFormat,
    private val onNavigateProductDetail: (Long) -> Unit,
    private val repository: CalteroRepository,
    private val products: MutableState<List<Product>>,
    private val context: Context
) {
    /**
     * The availability and delete actions are rebuilt on every recomposition, while the open
     * action is remembered per navigation callback and product.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items; a stale list and a newer index throws.
        val product = items[index]
        // The price is formatted with the given NumberFormat, then the toman unit is appended
        // after a space.
        MyProductCard(
            product = product,
            priceLabel = "${priceFormat.format(product.price)} تومان",
            onOpen = remember(onNavigateProductDetail, product) { ProductDetailClick(onNavigateProductDetail, product) },
            onToggleAvailability = ProductUpdateAction(repository, product, products, context),
            onDelete = ProductDeleteAction(repository, product, context, products)
        )
    }
}
