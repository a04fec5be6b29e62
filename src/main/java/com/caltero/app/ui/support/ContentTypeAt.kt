package com.caltero.app.ui.support

import com.caltero.app.models.SupportTicket

/**
 * Content-type accessor for LazyColumn items() — maps an index to the item's content type.
 */
private class ContentTypeAt(private val contentType: (SupportTicket) -> Any?, private val items: List<SupportTicket>) : (Int) -> Any? {
    /**
     * Same index contract as the key accessor; the list must not shrink between the two lookups.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
