package com.caltero.app.repository

import android.content.Context
import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.CalteroDatabase
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.data.local.entities.NotificationEntity
import com.caltero.app.data.local.entities.SupportTicketEntity
import com.caltero.app.models.ChatMessage
import com.caltero.app.models.NotificationItem
import com.caltero.app.models.SupportTicket
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class CalteroRepository(
    private val context: Context,
    val api: CalteroApiClient
) {
    /**
     * Database access and background writes share one IO-dispatcher scope, which is never
     * cancelled here.
     */
    private val db = CalteroDatabase.getDatabase(context)
    private val ioScope = CoroutineScope(Dispatchers.IO)

    fun syncDeltaMessages(chatRoomId: Int, callback: ((Int) -> Unit)?) {
        ioScope.launch {
            val messages = db.chatDao().getMessagesForRoomSync(chatRoomId)
            // Messages with positive ids are known to the server; only newer ones are requested
            val maxServerId = messages.filter { it.id > 0 }.maxOfOrNull { it.id } ?: 0
            
            // A delta needs a positive starting id, so a room without one loads the full room
            // details instead.
            if (maxServerId <= 0) {
                // The callback receives the number of messages loaded, or -1 when the load reports
                // an error.
                fetchChatRoomDetails(chatRoomId, object : (ChatOtherUserInfo, List<ChatMessage>, String?) -> Unit {
                    override fun invoke(info: ChatOtherUserInfo, msgs: List<ChatMessage>, error: String?) {
                        if (error == null) {
                            callback?.invoke(msgs.size)
                        } else {
                            callback?.invoke(-1)
                        }
                    }
                })
                return@launch
            }

            api.getMessagesDelta(chatRoomId, maxServerId, object : CalteroApiClient.Callback<Pair<List<ChatMessage>, String?>> {
                override fun onSuccess(result: Pair<List<ChatMessage>, String?>) {
                    val (messages, _) = result
                    ioScope.launch {
                        try {
                            val uiCached = ArrayList<ChatMessage>()
                            messages.forEach { msg ->
                                val existing = db.chatDao().getMessageByIdSync(msg.id)
                                // A message whose stored row has local sync status 1 keeps that
                                // status when the server copy is written over it. Every other
                                // incoming message is stored with status 0.
                                val effective = if (existing != null && existing.localSyncStatus == 1) {
                                    msg.copy(localSyncStatus = 1)
                                } else {
                                    msg.copy(localSyncStatus = 0)
                                }
                                
                                uiCached.add(effective)
                                
                                val entity = MessageEntity(
                                    id = effective.id,
                                    chatRoomId = chatRoomId,
                                    senderId = effective.senderId,
                                    text = effective.text,
                                    timestamp = effective.timestamp,
                                    messageType = effective.msgType,
                                    isRead = effective.isRead,
                                    isTranslated = effective.isTranslated,
                                    originalText = effective.originalText,
                                    fileUrl = effective.fileUrl ?: "",
                                    fileName = effective.fileName ?: "",
                                    fileType = effective.fileType ?: "",
                                    isForwarded = effective.isForwarded,
                                    isDeleted = effective.isDeleted,
                                    isEdited = effective.isEdited,
                                    replyToId = effective.replyToId,
                                    replyText = effective.replyText ?: "",
                                    seenBy = effective.seenBy,
                                    localSyncStatus = effective.localSyncStatus
                                )
                                db.chatDao().insertMessage(entity)
                            }
                            // The count is the number of messages received in this delta, not the
                            // number of messages stored for the room. Zero means nothing newer
                            // than maxServerId came back.
                            callback?.invoke(uiCached.size)
                        } catch (e: Exception) {
                            // Any failure while storing reports -1, even when earlier messages in
                            // the loop were already inserted.
                            callback?.invoke(-1)
                        }
                    }
                }

                override fun onError(error: String) {
                    // If the delta request fails, the full room details are loaded instead. The
                    // callback then gets the same count or -1 as in the first-load path.
                    fetchChatRoomDetails(chatRoomId, object : (ChatOtherUserInfo, List<ChatMessage>, String?) -> Unit {
                        override fun invoke(info: ChatOtherUserInfo, msgs: List<ChatMessage>, error: String?) {
                            if (error == null) {
                                callback?.invoke(msgs.size)
                            } else {
                                callback?.invoke(-1)
                            }
                        }
                    })
                }
            })
        }
    }

    fun flushOutbox(chatRoomId: Int) {
        ioScope.launch {
            val allMessages = db.chatDao().getMessagesForRoomSync(chatRoomId)
            // Outbox entries are the messages with local sync status 1 or 2
            val outboxItems = allMessages.filter { it.localSyncStatus == 1 || it.localSyncStatus == 2 }
            
            // Each outbox message is set to status 1 before it is sent, so a message that was at
            // status 2 is counted as pending again.
            outboxItems.forEach { entity ->
                updateLocalMessageStatus(entity.id, 1)
                dispatchOutboxMessage(entity)
            }
        }
    }

    fun sendMessage(chatRoomId: Int, text: String, callback: (ChatMessage?, String?) -> Unit) {
        sendOptimisticMessage(chatRoomId, text, null, callback)
    }

    fun sendFileMessage(chatRoomId: Int, file: File, caption: String = "", callback: (ChatMessage?, String?) -> Unit) {
        // File messages go straight to the server, with no local optimistic row or outbox entry.
        api.sendMessageWithFile(chatRoomId, caption, file, object : CalteroApiClient.Callback<ChatMessage?> {
            override fun onSuccess(result: ChatMessage?) {
                callback(result, null)
            }

            override fun onError(error: String) {
                callback(null, error)
            }
        })
    }

    fun sendVoiceMessage(chatRoomId: Int, audioFile: File, callback: (ChatMessage?, String?) -> Unit) {
        // A voice message is sent as a file message with an empty caption.
        sendFileMessage(chatRoomId, audioFile, "", callback)
    }

    fun editMessage(messageId: Int, newText: String, callback: ((Boolean, String?) -> Unit)? = null) {
        val sanitized = newText.trim()
        // A blank edit is dropped with no local update, no request and no callback.
        if (sanitized.isEmpty()) return

        ioScope.launch {
            try {
                // The row is changed with raw SQL on Room's writable database. Room does not see
                // such writes on its own.
                val db = db.openHelper.writableDatabase
                db.execSQL(
                    "UPDATE messages SET text = ?, isEdited = 1 WHERE id = ?",
                    arrayOf(sanitized, messageId)
                )
                // Refreshing the invalidation tracker lets Room observers of the messages table
                // pick up the edited text.
                this@CalteroRepository.db.invalidationTracker.refreshVersionsAsync()
            } catch (e: Exception) {}

            // The server request is sent even if the local update failed. The callback reports
            // only the server result.
            api.editMessage(messageId, sanitized, object : CalteroApiClient.Callback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    callback?.invoke(true, null)
                }

                override fun onError(error: String) {
                    callback?.invoke(false, error)
                }
            })
        }
    }

    fun deleteMessage(messageId: Int, forEveryone: Boolean, callback: ((Boolean, String?) -> Unit)? = null) {
        ioScope.launch {
            // The local row is deleted before the server answers, so it stays deleted even when
            // the request fails.
            deleteLocalMessageById(messageId)
            
            val apiCallback = object : CalteroApiClient.Callback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    callback?.invoke(true, null)
                }

                override fun onError(error: String) {
                    callback?.invoke(false, error)
                }
            }
            
            // Both choices delete the local row the same way; forEveryone only chooses which
            // server endpoint is called.
            if (forEveryone) {
                api.deleteMessageForEveryone(messageId, apiCallback)
            } else {
                api.deleteMessageForMe(messageId, apiCallback)
            }
        }
    }

    fun saveDraft(chatRoomId: Int, draft: String) {
        try {
            val prefs = context.getSharedPreferences("caltero_chat_drafts", Context.MODE_PRIVATE)
            // A blank draft removes its key, so getDraft gives "" for both a cleared draft and one
            // never saved.
            if (draft.isBlank()) {
                prefs.edit().remove("draft_$chatRoomId").apply()
            } else {
                prefs.edit().putString("draft_$chatRoomId", draft).apply()
            }
        } catch (e: Exception) {}
    }

    fun getDraft(chatRoomId: Int): String {
        return try {
            val prefs = context.getSharedPreferences("caltero_chat_drafts", Context.MODE_PRIVATE)
            // Drafts are kept per room under the key "draft_<chatRoomId>". Any failure to read
            // gives "".
            prefs.getString("draft_$chatRoomId", "") ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun fetchSupportTickets(callback: (List<SupportTicket>, String?) -> Unit) {
        api.getSupportTickets(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val tickets = mutableListOf<SupportTicket>()
                val entities = mutableListOf<SupportTicketEntity>()
                for (i in 0 until result.length()) {
                    // Array entries that are not JSON objects are skipped.
                    val obj = result.optJSONObject(i) ?: continue
                    val ticket = SupportTicket(
                        obj.optInt("id"),
                        obj.optString("title", ""),
                        obj.optString("content", ""),
                        obj.optString("category", "general"),
                        obj.optString("status", "open"),
                        obj.optString("priority", "medium"),
                        obj.optString("created_at", "")
                    )
                    tickets.add(ticket)
                    entities.add(SupportTicketEntity(
                        ticket.id,
                        ticket.title,
                        ticket.content,
                        ticket.category,
                        ticket.status,
                        ticket.priority,
                        obj.optInt("replies_count", 0),
                        ticket.createdAt
                    ))
                }
                // The stored tickets are replaced as a whole set: the old ones are cleared first,
                // then the newest list is inserted. The callback does not wait for this write.
                ioScope.launch {
                    try {
                        db.supportTicketDao().clearAllTickets()
                        db.supportTicketDao().insertTickets(entities)
                    } catch (e: Exception) {}
                }
                // The callback runs on the API client's callback thread. The cache fallback in
                // onError runs it on an IO thread instead.
                callback(tickets, null)
            }

            override fun onError(error: String) {
                ioScope.launch {
                    try {
                        val ents = db.supportTicketDao().getAllTicketsSync()
                        val tickets = ents.map { 
                            SupportTicket(it.id, it.title, it.content, it.category, it.status, it.priority, it.createdAt) 
                        }
                        // An empty cache is treated the same as no cache, so the caller gets the
                        // network error only when nothing is stored.
                        if (tickets.isNotEmpty()) {
                            callback(tickets, null)
                        } else {
                            callback(emptyList(), error)
                        }
                    } catch (e: Exception) {
                        callback(emptyList(), error)
                    }
                }
            }
        })
    }

    fun createSupportTicket(title: String, content: String, category: String, priority: String, callback: (Boolean, String?) -> Unit) {
        api.createTicket(title, content, category, priority, object : CalteroApiClient.Callback<JSONObject> {
            override fun onError(error: String) {
                callback(false, error)
            }

            override fun onSuccess(result: JSONObject) {
                // A missing "id" in the response gives 0, which is then used as the stored
                // ticket's id.
                val ticketId = result.optInt("id")
                ioScope.launch {
                    try {
                        val newTicket = SupportTicketEntity(
                            id = ticketId,
                            title = title,
                            content = content,
                            category = category,
                            status = "open",
                            priority = priority,
                            repliesCount = 0,
                            createdAt = "Now"
                        )
                        db.supportTicketDao().insertTicket(newTicket)
                    } catch (e: Exception) {}
                }
                // Success is reported at once, without waiting for the local insert. An insert
                // failure is ignored.
                callback(true, null)
            }
        })
    }

    fun fetchNotifications(callback: (List<NotificationItem>, String?) -> Unit) {
        api.getNotifications(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val items = mutableListOf<NotificationItem>()
                val entities = mutableListOf<NotificationEntity>()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    val id = obj.optInt("id")
                    val type = obj.optString("notification_type", "general")
                    val text = obj.optString("text", "")
                    val read = obj.optBoolean("is_read", false)
                    val createdAt = obj.optString("created_at", "")
                    
                    val senderObj = obj.optJSONObject("sender")
                    // A blank or missing sender name or avatar is stored as null instead of an
                    // empty string.
                    val senderName = senderObj?.let { optCleanString(it, "username") }?.takeIf { it.isNotBlank() }
                    val senderAvatar = senderObj?.let { optCleanUrl(it, "avatar_url", "avatar") }?.takeIf { it.isNotBlank() }
                    
                    val postSlug = optCleanString(obj, "post_slug")?.takeIf { it.isNotBlank() }
                    // The order is null only when the key is absent or holds JSON null. Otherwise
                    // it is read as an integer.
                    val order = if (obj.has("order") && !obj.isNull("order")) obj.optInt("order") else null
                    
                    items.add(
                        NotificationItem(
                            id = id,
                            type = type,
                            senderName = senderName,
                            senderAvatar = senderAvatar,
                            text = text,
                            postSlug = postSlug,
                            order = order,
                            isRead = read,
                            createdAt = createdAt
                        )
                    )
                    entities.add(NotificationEntity(
                        id, type, senderName, senderAvatar, text, obj.optString("post_slug", null), if (obj.has("order")) obj.optInt("order") else null, read, createdAt
                    ))
                }
                // The notification cache is replaced as a whole set, the same way as support
                // tickets.
                ioScope.launch {
                    try {
                        db.notificationDao().clearAllNotifications()
                        db.notificationDao().insertNotifications(entities)
                    } catch (e: Exception) {}
                }
                callback(items, null)
            }

            override fun onError(error: String) {
                ioScope.launch {
                    try {
                        val ents = db.notificationDao().getAllNotificationsSync()
                        val items = ents.map {
                            NotificationItem(it.id, it.type, it.senderName, it.senderAvatar, it.text, it.postSlug, it.order, it.isRead, it.createdAt)
                        }
                        // Cached notifications are returned with no error, so the caller cannot
                        // tell them apart from fresh data.
                        if (items.isNotEmpty()) {
                            callback(items, null)
                        } else {
                            callback(emptyList(), error)
                        }
                    } catch (e: Exception) {
                        callback(emptyList(), error)
                    }
                }
            }
        })
    }
}
