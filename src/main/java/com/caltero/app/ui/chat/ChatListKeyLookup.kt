package com.caltero.app.ui.chat

import com.caltero.app.models.ChatRoom

/**
 * Replaces the inner lambda `{ index: Int -> key(items[index]) }` passed
 * as the `key` argument of `items`.
 */
internal class ChatListKeyLookup(
    private val key: (ChatRoom) -> Any?,
    private val items: List<ChatRoom>,
) : (Int) -> Any? {
    /**
     * Throws if the index is outside the list passed in, so the list must be the same one handed
     * to `items`.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
