/*
 * Sorts products by id in descending order, highest id first.
 */
package com.caltero.app.storage

import com.caltero.app.core.ProductDto

internal class ProductsByIdDescending : Comparator<ProductDto> {
    override fun compare(a: ProductDto, b: ProductDto): Int = compareValues(b.id, a.id)
}
