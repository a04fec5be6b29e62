package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.CalteroDatabase
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.models.ChatMessage
import com.caltero.app.models.ChatRoom
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CalteroRepository(
    private val api: CalteroApiClient,
    private val db: CalteroDatabase
) {

    // Background scope for database work and queued sends
    private val ioScope = CoroutineScope(Dispatchers.IO + Job())

    // Message outbox + ordered send queue (one in-flight per chat room)
    private val chatSendQueues = ConcurrentHashMap<Int, ConcurrentLinkedQueue<QueuedChatSend>>()
    private val chatSendInFlight = ConcurrentHashMap<Int, AtomicBoolean>()

    private fun MessageEntity.toChatMessage(): ChatMessage {
        return ChatMessage(
            id = id,
            sender = if (isMe) "من" else senderUsername,
            text = text,
            fileUrl = fileUrl.orEmpty(),
            fileName = fileName.orEmpty(),
            fileSize = fileSize,
            fileType = fileType.orEmpty(),
            isVoice = fileType == "audio",
            isMe = isMe,
            createdAt = createdAt,
            replyToId = replyToId,
            replyToSenderName = replyToSenderName,
            replyToText = replyToText,
            replyToFileType = quoteJson,
            localSyncStatus = localSyncStatus,
            senderId = senderId,
            displayName = if (isMe) "من" else senderUsername,
            isImage = fileType == "image" || (fileUrl?.endsWith(".jpg", ignoreCase = true) == true) || (fileUrl?.endsWith(".png", ignoreCase = true) == true) || (fileUrl?.endsWith(".webp", ignoreCase = true) == true),
            isVideo = fileType == "video" || (fileUrl?.endsWith(".mp4", ignoreCase = true) == true) || (fileUrl?.endsWith(".mov", ignoreCase = true) == true),
            isRead = isRead,
            isEdited = isEdited,
            clientUuid = clientUuid
        )
    }

    fun getMessagesFlow(chatRoomId: Int): Flow<List<ChatMessage>> {
        return db.chatDao().getMessagesForRoom(chatRoomId).map { list ->
            list.map { it.toChatMessage() }
        }
    }

    fun getChatRoomsFlow(): Flow<List<ChatRoom>> {
        return db.chatDao().getAllChatRooms().map { list ->
            list.map { it.toChatRoom() }
        }
    }

    fun markRoomRead(chatRoomId: Int) {
        ioScope.launch {
            try {
                db.chatDao().markRoomMessagesRead(chatRoomId)
            } catch (_: Exception) { }
        }
        // The read and delivered calls to the server are sent at once, without waiting for the
        // local update to finish.
        markChatRead(chatRoomId)
        markChatDelivered(chatRoomId)
    }

    /** Optimistic send — returns a pending ChatMessage immediately; server confirms in background. */
    fun sendOptimisticMessage(
        chatRoomId: Int,
        text: String,
        replyTo: ChatMessage? = null,
        callback: ((ChatMessage, String) -> Unit)? = null
    ): ChatMessage {
        // Local ids are negative so a pending row cannot collide with a positive server id; the
        // value is the current millis mod 1e9, e.g. 1_700_000_123_456 gives -123_456.
        val tempId = (System.currentTimeMillis() % 1_000_000_000).toInt().let { -it }
        val clientUuid = java.util.UUID.randomUUID().toString()
        val now = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }.format(java.util.Date())

        val entity = MessageEntity(
            id = tempId,
            chatRoomId = chatRoomId,
            senderId = api.currentUserId,
            senderUsername = api.currentUsername,
            text = text,
            replyToId = replyTo?.id,
            replyToSenderName = replyTo?.senderFullName ?: replyTo?.senderUsername,
            replyToText = replyTo?.text,
            localSyncStatus = 1,
            createdAt = now,
            isMe = true,
            clientUuid = clientUuid
        )
        val message = entity.toChatMessage()
        ioScope.launch {
            // The pending row is written before it is queued, so the UI flow shows it at once and
            // a failed send still has a row to mark.
            db.chatDao().insertMessage(entity)
            dispatchOutboxMessage(entity, callback)
        }
        return message
    }

    private fun deleteLocalMessageById(id: Int) {
        try {
            // Raw SQL skips Room's change tracking, so the refresh call that follows is needed for
            // observing flows to emit.
            db.openHelper.writableDatabase.execSQL("DELETE FROM messages WHERE id = ?", arrayOf(id))
            db.invalidationTracker.refreshVersionsAsync()
        } catch (_: Exception) { }
    }

    private fun updateLocalMessageStatus(id: Int, status: Int) {
        try {
            db.openHelper.writableDatabase.execSQL(
                "UPDATE messages SET localSyncStatus = ? WHERE id = ?",
                arrayOf(status, id)
            )
            db.invalidationTracker.refreshVersionsAsync()
        } catch (_: Exception) { }
    }

    fun dispatchOutboxMessage(
        entity: MessageEntity,
        callback: ((ChatMessage, String) -> Unit)? = null
    ) {
        val roomQueue = chatSendQueues.getOrPut(entity.chatRoomId) { ConcurrentLinkedQueue() }
        roomQueue.add(QueuedChatSend(entity, callback))
        drainChatSendQueue(entity.chatRoomId)
    }

    private fun drainChatSendQueue(roomId: Int) {
        val inFlight = chatSendInFlight.getOrPut(roomId) { AtomicBoolean(false) }
        // Only one send per room runs at a time; a caller that loses the compare-and-set returns
        // and leaves its queued item for the running send's completion to pick up.
        if (!inFlight.compareAndSet(false, true)) return

        val next = chatSendQueues[roomId]?.poll()
        if (next == null) {
            inFlight.set(false)
            // Another thread may enqueue between the empty poll and clearing the flag, and its own
            // drain could have returned early on the flag, so the queue is checked again here.
            if (chatSendQueues[roomId]?.isNotEmpty() == true) {
                drainChatSendQueue(roomId)
            }
            return
        }

        // Runs after each send finishes, success or error, to release the room and start the next
        // queued item in order.
        val onDone = {
            inFlight.set(false)
            if (chatSendQueues[roomId]?.isNotEmpty() == true) {
                drainChatSendQueue(roomId)
            }
        }
        sendChatMessageNow(next, onDone)
    }

    private fun sendChatMessageNow(
        queued: QueuedChatSend,
        onComplete: () -> Unit
    ) {
        val entity = queued.entity
        val callback = queued.callback

        api.sendMessage(entity.chatRoomId, entity.text, entity.clientUuid, entity.replyToId, object :
            CalteroApiClient.Callback<ChatMessage> {
            override fun onSuccess(serverMessage: ChatMessage) {
                ioScope.launch {
                    // The server copy is stored as synced (status 0) and keeps the local
                    // clientUuid so the pending row and the confirmed row can be matched.
                    val messageToSave = serverMessage.copy(localSyncStatus = 0, clientUuid = entity.clientUuid)
                    db.chatDao().insertMessage(messageToSave.toEntity(chatRoomId = entity.chatRoomId))
                    
                    // Sync any other missed messages to bridge gap
                    val lastSeenId = db.chatDao().getLastSeenMessageId(entity.chatRoomId) ?: 0
                    // A gap between the new id and the last seen id means messages arrived that
                    // this device has not stored, so a delta sync is started before the last seen
                    // id moves forward.
                    if (messageToSave.id > lastSeenId + 1) {
                        syncDeltaMessages(entity.chatRoomId) {
                            // Re-sync complete
                        }
                    }

                    // Persist last seen
                    db.openHelper.writableDatabase.execSQL(
                        "UPDATE chat_rooms SET lastSeenMessageId = ? WHERE id = ?",
                        arrayOf<Any>(messageToSave.id, entity.chatRoomId)
                    )
                    db.invalidationTracker.refreshVersionsAsync()

                    // The pending row lives under the negative temp id, so it is removed only
                    // after the server copy is saved, which keeps the message visible throughout.
                    deleteLocalMessageById(entity.id)
                    withContext(Dispatchers.Main) {
                        callback?.invoke(messageToSave, "")
                    }
                    // Called after the callback so the next send in this room starts only once
                    // this one is fully recorded.
                    onComplete()
                }
            }
            override fun onError(error: String) {
                // Status 2 marks the row as failed, which lets retryFailedMessage find it and send
                // it again.
                updateLocalMessageStatus(entity.id, 2)
                ioScope.launch(Dispatchers.Main) { callback?.invoke(entity.toChatMessage(), error) }
                onComplete()
            }
        })
    }

    fun retryFailedMessage(localMessageId: Int, callback: ((ChatMessage, String) -> Unit)? = null) {
        ioScope.launch {
            val entity = try {
                val cursor = db.openHelper.readableDatabase.query(
                    "SELECT chatRoomId FROM messages WHERE id = ? LIMIT 1",
                    arrayOf(localMessageId)
                )
                // A missing row ends the retry quietly; the cursor is closed on both paths.
                val roomId = if (cursor.moveToFirst()) cursor.getInt(0) else { cursor.close(); return@launch }
                cursor.close()
                db.chatDao().getMessagesForRoomSync(roomId).firstOrNull { it.id == localMessageId }
            } catch (_: Exception) { null } ?: return@launch
            // Set back to pending before sending so the UI leaves the failed state while the retry
            // is in flight.
            updateLocalMessageStatus(localMessageId, 1)
            dispatchOutboxMessage(entity.copy(localSyncStatus = 1), callback)
        }
    }

    fun markChatRead(chatRoomId: Int, callback: ((Boolean) -> Unit)? = null) {
        api.markChatRead(chatRoomId, object : CalteroApiClient.Callback<Int> {
            override fun onSuccess(count: Int) { callback?.invoke(true) }
            override fun onError(error: String) { callback?.invoke(false) }
        })
    }

    fun markChatDelivered(chatRoomId: Int, callback: ((Boolean) -> Unit)? = null) {
        api.markChatDelivered(chatRoomId, object : CalteroApiClient.Callback<Int> {
            override fun onSuccess(count: Int) { callback?.invoke(true) }
            override fun onError(error: String) { callback?.invoke(false) }
        })
    }

    fun openChatRoom(userId: Int? = null, username: String, callback: (ChatRoom?, String) -> Unit) {
        // A null user id is sent as 0 and the room is then looked up by username.
        api.openChatRoom(userId ?: 0, username, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(chatRoom: JSONObject) {
                try {
                    val id = chatRoom.optInt("id")
                    val unreadCount = chatRoom.optInt("unreadCount", 0)
                    val serverLastMessage = chatRoom.optString("last_message", "")
                    val room = ChatRoom(
                        id = id,
                        otherUserId = userId ?: 0,
                        otherUsername = username,
                        unreadCount = unreadCount,
                        lastMessage = serverLastMessage
                    )
                    callback(room, "")
                } catch (e: Exception) {
                    callback(null, "Open Error: ${e.localizedMessage}")
                }
            }
            override fun onError(error: String) { callback(null, error) }
        })
    }

}
