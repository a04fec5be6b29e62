package com.caltero.app.repository

import com.caltero.app.data.local.entities.SupportTicketEntity

/**
 * Caches fetched tickets so the error path has something to serve offline.
 */
internal suspend fun CalteroRepository.fetchSupportTicketsOnSuccess(entities: List<SupportTicketEntity>) {
        db.supportTicketDao().insertTickets(entities)
    }
