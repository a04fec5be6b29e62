package com.caltero.app.ui.chat

import com.caltero.app.models.ChatRoom

/**
 * Replaces the inner lambda `{ index: Int -> contentType(items[index]) }`
 * passed as the `contentType` argument of `items`.
 */
internal class ChatListContentTypeLookup(
    private val contentType: (ChatRoom) -> Any?,
    private val items: List<ChatRoom>,
) : (Int) -> Any? {
    /**
     * Resolves the content type from the same list as the key, so both lookups must agree on which
     * room sits at each index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
