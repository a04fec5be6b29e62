package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

class ProductNavigateAction(
        private val onNavigateProductDetail: ((Int) -> Unit)?,
        private val prod: com.caltero.app.models.Product,
        private val viewingProductId: MutableState<Int?>
    ) : (() -> Unit) {
        override fun invoke() {
            // The callback wins when present; only without it is the product shown through
            // viewingProductId.
            if (onNavigateProductDetail != null) {
                onNavigateProductDetail!!.invoke(prod.id)
            } else {
                viewingProductId.value = prod.id
            }
        }
    }
