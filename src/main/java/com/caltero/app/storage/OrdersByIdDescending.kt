/*
 * Sorts orders by id, highest first, by swapping the compared arguments.
 */
package com.caltero.app.storage

import com.caltero.app.core.OrderDto

internal class OrdersByIdDescending : Comparator<OrderDto> {
    override fun compare(a: OrderDto, b: OrderDto): Int = compareValues(b.id, a.id)
}
