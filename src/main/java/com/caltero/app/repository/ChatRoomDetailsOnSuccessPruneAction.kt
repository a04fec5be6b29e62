package com.caltero.app.repository

import com.caltero.app.data.local.entities.MessageEntity

class ChatRoomDetailsOnSuccessPruneAction(
    private val repository: CalteroRepository,
    private val entities: List<MessageEntity>,
    private val chatRoomId: Int
) {

    suspend fun invoke() {
        repository.db.chatDao().insertMessages(entities)
        val serverIds = entities.map { entity -> entity.id }.toSet()
        // An empty server page gives a max id of 0 and returns before pruning, so the cache is
        // never wiped.
        val serverMaxId = entities.maxOfOrNull { entity -> entity.id } ?: 0
        if (serverMaxId <= 0) {
            return
        }
        // Cached messages up to the newest server id that the server no longer returns
        val orphanIds = repository.db.chatDao()
            .getServerMessageIdsForRoom(chatRoomId)
            .filter { messageId -> messageId <= serverMaxId && messageId !in serverIds }
        if (orphanIds.isNotEmpty()) {
            repository.db.chatDao().deleteMessagesByIds(chatRoomId, orphanIds)
        }
    }
}
