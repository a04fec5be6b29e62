package com.caltero.app.repository

import com.caltero.app.models.Order
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun fetchOrdersOnError(
    repository: CalteroRepository,
    callback: (List<Order>, String?) -> Unit,
    error: String
) {
    // Only the first emission of the order flow is read, so this is a single snapshot of the
    // cache; a flow that closes without emitting yields an empty list.
    val cached = repository.db.tailoringOrderDao().getAllOrders().firstOrNull() ?: emptyList()
    val orderList = cached.map { entity ->
        Order(
            id = entity.id,
            code = entity.code,
            status = entity.status,
            stage = entity.currentStage,
            title = entity.title,
            description = entity.designDetails ?: entity.modelDescription ?: "",
            finalPrice = entity.finalPrice ?: entity.suggestedPrice,
            tailorUsername = entity.tailorUsername ?: "",
            customerUsername = entity.customerUsername,
            avatarUrl = "",
            createdAt = entity.createdAt
        )
    }
    // The callback always runs on the main handler. The network error is reported only when the
    // cache has nothing to show.
    repository.mainHandler.post {
        if (orderList.isNotEmpty()) {
            callback(orderList, null)
        } else {
            callback(emptyList(), error)
        }
    }
}
