package com.caltero.app.repository

import com.caltero.app.data.local.entities.TailoringOrderEntity

/**
 * Stores fetched orders through the order DAO; how conflicts with existing rows are resolved is
 * set by the DAO.
 */
internal suspend fun insertFetchedOrders(
    repository: CalteroRepository,
    entities: List<TailoringOrderEntity>
) {
    repository.db.tailoringOrderDao().insertOrders(entities)
}
