package com.caltero.app.repository

import com.caltero.app.data.local.entities.SupportTicketEntity

/**
 * Caches a newly created ticket locally with status open and a zero count; this goes through the
 * wallet DAO.
 */
suspend fun insertSupportTicket(
    repository: CalteroRepository,
    ticketId: Int,
    title: String,
    content: String,
    category: String,
    priority: String
) {
    val db = repository.db
    db.supportTicketDao().insertTicket(
        SupportTicketEntity(
            ticketId, title, content, category, "open", priority, 0, "هم\u200cاکنون"
        )
    )
}
