package com.caltero.app.repository

import com.caltero.app.data.local.entities.ChatRoomEntity
import com.caltero.app.models.ChatRoom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a Flow of room entities so collectors receive mapped ChatRoom lists.
 */
class ChatRoomsFlow(
    private val source: Flow<List<ChatRoomEntity>>,
) : Flow<List<ChatRoom>> {

    override suspend fun collect(collector: FlowCollector<List<ChatRoom>>) {
        // A new mapping collector is made for each collect call, so each collector gets its own
        // wrapper.
        source.collect(ChatRoomsFlowCollector(collector))
    }
}
