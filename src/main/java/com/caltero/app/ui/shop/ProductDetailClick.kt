package com.caltero.app.ui.shop

import com.caltero.app.models.Product

/**
 * Holds the product, so a click always passes the id it was built with.
 */
private class ProductDetailClick(
    private val onNavigateProductDetail: (Int) -> Unit,
    private val product: Product
) : () -> Unit {
    override fun invoke() = onNavigateProductDetail(product.id)
}
