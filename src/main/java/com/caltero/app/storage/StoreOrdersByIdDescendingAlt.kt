/*
 * Sorts store orders by id, highest first; same comparison as StoreOrdersByIdDescending.
 */
package com.caltero.app.storage

import com.caltero.app.core.StoreOrderDto

internal class StoreOrdersByIdDescendingAlt : Comparator<StoreOrderDto> {
    override fun compare(a: StoreOrderDto, b: StoreOrderDto): Int = compareValues(b.id, a.id)
}
