package com.caltero.app.ui.order

import com.caltero.app.models.Order
import com.caltero.app.repository.CalteroRepository

internal class OpenChatAction(
    private val req: Order,
    private val repo: CalteroRepository,
    private val onNavigateChat: ((Int, String, String) -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        val customerName = req.customerName
        // A missing room falls back to id 0, and navigation is skipped when onNavigateChat is
        // null.
        repo.openChatRoom(null, customerName) { room, _ ->
            onNavigateChat?.invoke(room?.id ?: 0, customerName, req.customerAvatar)
        }
    }
}
