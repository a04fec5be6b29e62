package com.caltero.app.ui.support

import com.caltero.app.models.SupportTicket

/**
 * Key selector for ticket rows; ids must be unique in the list, since LazyColumn rejects duplicate
 * keys.
 */
private object TicketIdKey : (SupportTicket) -> Any {
    override fun invoke(ticket: SupportTicket) = ticket.id
}
