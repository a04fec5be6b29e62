/*
 * Sorts notifications by id, highest first, by swapping the compared arguments.
 */
package com.caltero.app.storage

import com.caltero.app.core.NotificationDto

internal class NotificationsByIdDescending : Comparator<NotificationDto> {
    override fun compare(a: NotificationDto, b: NotificationDto): Int = compareValues(b.id, a.id)
}
