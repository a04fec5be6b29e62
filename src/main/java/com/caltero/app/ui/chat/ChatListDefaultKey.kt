package com.caltero.app.ui.chat

import com.caltero.app.models.ChatRoom

/**
 * Replaces the inner lambda `{ null }` used as the default
 * `contentType` argument of `items`.
 */
internal object ChatListDefaultKey : (ChatRoom) -> Any? {
    /**
     * Returning null for every room puts all rows under one shared content type, so any row's
     * composition can be reused for any other.
     */
    override fun invoke(item: ChatRoom): Any? = null
}
