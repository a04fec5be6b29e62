package com.caltero.app.repository

import com.caltero.app.data.local.entities.ChatRoomEntity

class ChatRoomsOnSuccessInsertAction(
    private val repository: CalteroRepository,
    private val entities: List<ChatRoomEntity>
) {

    /**
     * Stores the server rooms in the cache that the error path reads back offline.
     */
    suspend fun invoke() {
        repository.db.chatDao().insertChatRooms(entities)
    }
}
