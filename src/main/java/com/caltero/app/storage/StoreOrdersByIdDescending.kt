/*
 * Sorts store orders by id in descending order, highest id first.
 */
package com.caltero.app.storage

import com.caltero.app.core.StoreOrderDto

internal class StoreOrdersByIdDescending : Comparator<StoreOrderDto> {
    override fun compare(a: StoreOrderDto, b: StoreOrderDto): Int = compareValues(b.id, a.id)
}
