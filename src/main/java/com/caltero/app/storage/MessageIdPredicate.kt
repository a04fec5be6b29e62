/*
 * Function object that matches a chat message whose id equals the given id.
 */
package com.caltero.app.storage

import com.caltero.app.core.ChatMessageDto

class MessageIdPredicate(private val messageId: Int) : (ChatMessageDto) -> Boolean {
    override fun invoke(message: ChatMessageDto): Boolean = message.id == messageId
}
