package com.caltero.app.ui.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.caltero.app.models.SupportTicket

/**
 * Content lambda for LazyColumn — renders a single [TicketCard].
 */
private class TicketItemContent(private val items: List<SupportTicket>, private val selectedTicket: MutableState<SupportTicket?>) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from LazyColumn and is assumed valid for this same list instance.
        val ticket = items[index]
        TicketCard(
            ticket = ticket,
            onClick = remember(ticket) { { selectedTicket.value = ticket } },
        )
    }
}
