package com.caltero.app.ui.support

import com.caltero.app.models.SupportTicket

/**
 * Stable-key accessor for LazyColumn items() — returns the ticket id so
 * Compose can preserve item state across recompositions.
 */
private class KeyAt(private val key: (SupportTicket) -> Any, private val items: List<SupportTicket>) : (Int) -> Any {
    /**
     * Reads the live list by index, so the index must be below items.size or this throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
