package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.text.NumberFormat

// Item content for the seller products list
    class ProductItem(
        private val myProducts: List<com.caltero.app.models.Product>,
        private val nf: NumberFormat,
        private val onNavigateProductDetail: ((Int) -> Unit)?,
        private val viewingProductId: MutableState<Int?>
    ) {

        @Composable
        operator fun invoke(
            scope: LazyItemScope,
            index: Int
        ) {
            // Throws IndexOutOfBoundsException if index is outside myProducts, which is fixed at
            // construction.
            val prod = myProducts[index]
            val IFormatter = nf
            // Keyed on the callback and product, so the action is rebuilt when either changes;
            // viewingProductId is not a key, so the instance first captured is kept.
            val onOpenDetails = remember(onNavigateProductDetail, prod) { ProductNavigateAction(onNavigateProductDetail, prod, viewingProductId) }

            SellerProductCard(
                prod,
                IFormatter,
                onOpenDetails
            )
        }
    }
