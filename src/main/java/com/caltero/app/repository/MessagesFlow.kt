package com.caltero.app.repository

import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.models.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a Flow of message entities so collectors receive ChatMessage lists.
 */
class MessagesFlow(
    private val source: Flow<List<MessageEntity>>,
    private val repository: CalteroRepository,
) : Flow<List<ChatMessage>> {

    override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
        // Each collect subscribes to the source again through a fresh mapping collector.
        source.collect(MessagesFlowCollector(collector, repository))
    }
}
