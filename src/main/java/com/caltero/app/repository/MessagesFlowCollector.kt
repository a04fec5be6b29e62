package com.caltero.app.repository

import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.models.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts message entities to ChatMessage using the repository's toChatMessage extension.
 */
class MessagesFlowCollector(
    private val downstream: FlowCollector<List<ChatMessage>>,
    private val repository: CalteroRepository,
) : FlowCollector<List<MessageEntity>> {

    override suspend fun emit(value: List<MessageEntity>) {
        // The conversion runs inside repository.run because toChatMessage is a member extension of
        // the repository.
        downstream.emit(value.map { repository.run { it.toChatMessage() } })
    }
}
