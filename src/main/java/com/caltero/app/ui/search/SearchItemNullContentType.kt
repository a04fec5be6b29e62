package com.caltero.app.ui.search

import com.caltero.app.models.Product

// Default content type for list items: every item shares the null type.
object SearchItemNullContentType : Function1<Product, Any?> {
    /**
     * Returning null for every product means all rows share one content type and can reuse each
     * other's compositions.
     */
    override fun invoke(product: Product): Any? {
        return null;
    }
}
