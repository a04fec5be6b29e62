package com.caltero.app.ui.shop

import com.caltero.app.models.Product

/**
 * A data object key selector is one shared, stable instance, so list keys follow the product id.
 */
private data object ProductKey : (Product) -> Any {
    override fun invoke(item: Product) = item.id
}
