package com.caltero.app.repository

import com.caltero.app.models.SupportTicket

/**
 * Falls back to cached tickets on failure; an empty cache yields an empty list plus the error.
 */
internal suspend fun CalteroRepository.fetchSupportTicketsOnError(callback: (List<SupportTicket>, String?) -> Unit, error: String) {
        val cachedEntities = db.walletDao().getAllTicketsSync()
        val domainTickets = cachedEntities.map { SupportTicket(it.id, it.title, it.content, it.category, it.status, it.priority, it.createdAt) }
        mainHandler.post { 
            if (domainTickets.isNotEmpty()) callback(domainTickets, null) 
            else callback(emptyList(), error) 
        }
    }
