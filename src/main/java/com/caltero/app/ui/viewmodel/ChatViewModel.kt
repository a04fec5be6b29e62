package com.caltero.app.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.ChatMessage
import com.caltero.app.models.ChatRoom
import com.caltero.app.repository.CalteroRepository
import java.io.File
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ChatViewModel(
    private val repository: CalteroRepository
) : BaseViewModel<ChatState, ChatEvent, ChatEffect>() {

    override fun initialState(): ChatState = ChatState.ChatListLoading

    private var _chatRooms: List<ChatRoom> = emptyList()
    private var _currentMessages: List<ChatMessage> = emptyList()
    private var _currentRoomId: Int? = null
    private var _isLoadingMessages = false
    private var _hasMoreMessages = true

    private val _messageChannel = Channel<ChatMessage>(Channel.BUFFERED)

    override fun reduce(state: ChatState, event: ChatEvent): ChatState {
        return when (event) {
            is ChatEvent.LoadChatRooms -> {
                loadChatRooms()
                ChatState.ChatListLoading
            }
            is ChatEvent.OpenChatRoom -> {
                // The previous room's messages are cleared and paging is reset before the load, so
                // nothing from the old room shows in the new one.
                _currentRoomId = event.roomId
                _currentMessages = emptyList()
                _hasMoreMessages = true
                loadMessages(event.roomId)
                ChatState.ChatRoomLoading(event.roomId)
            }
            is ChatEvent.LoadMessages -> {
                loadMessages(event.roomId, event.afterId)
                state
            }
            is ChatEvent.LoadMoreMessages -> {
                // Stops duplicate page requests while a load is in flight, and stops requests once
                // the last page has been reached.
                if (!_isLoadingMessages && _hasMoreMessages) {
                    loadMoreMessages(event.roomId, event.beforeId)
                }
                state
            }
            is ChatEvent.SendMessage -> {
                sendMessage(event.roomId, event.text)
                state
            }
            is ChatEvent.SendVoiceMessage -> {
                sendVoiceMessage(event.roomId, event.audioFile)
                state
            }
            is ChatEvent.SendImageMessage -> {
                sendImageMessage(event.roomId, event.imageUri, event.caption)
                state
            }
            is ChatEvent.MarkAsRead -> {
                markAsRead(event.roomId)
                ChatState.MessagesRead(event.roomId)
            }
            is ChatEvent.DeleteMessage -> {
                deleteMessage(event.messageId, event.forEveryone)
                state
            }
            is ChatEvent.StartTyping -> {
                sendTypingStatus(event.roomId, true)
                state
            }
            is ChatEvent.StopTyping -> {
                sendTypingStatus(event.roomId, false)
                state
            }
            is ChatEvent.ConnectWebSocket -> {
                connectWebSocket()
                state
            }
            is ChatEvent.DisconnectWebSocket -> {
                disconnectWebSocket()
                state
            }
        }
    }

    private fun loadChatRooms() {
        viewModelScope.launch {
            repository.fetchChatRooms { rooms, error ->
                if (error != null || rooms == null) {
                    // A null list with no error message is still treated as a failure, and the
                    // local fallback text is used.
                    setState(ChatState.ChatListError(error ?: "خطا در بارگذاری چت\u200cها"))
                } else {
                    // The list is copied so that later map calls in markAsRead replace this
                    // snapshot rather than the repository's list.
                    _chatRooms = rooms.toMutableList()
                    setState(ChatState.ChatListLoaded(_chatRooms))
                }
            }
        }
    }

    private fun loadMessages(roomId: Int, afterId: Int? = null) {
        // A second load is dropped while one is running. The same flag also blocks
        // LoadMoreMessages, so the two kinds of load never overlap.
        if (_isLoadingMessages) return
        _isLoadingMessages = true

        viewModelScope.launch {
            repository.fetchMessages(roomId) { messages, error ->
                _isLoadingMessages = false
                if (error != null || messages == null) {
                    setState(ChatState.ChatRoomError(roomId, error ?: "خطا در بارگذاری پیام\u200cها"))
                } else {
                    if (afterId == null) {
                        _currentMessages = messages
                    } else {
                        // With afterId set, the fetched messages go in front of the cached ones,
                        // and afterId is not used to filter them. Messages already held can appear
                        // twice.
                        _currentMessages = (messages + _currentMessages)
                    }
                    // Uses the same 50-message threshold as loadMoreMessages; a full batch of 50
                    // or more keeps hasMore true.
                    _hasMoreMessages = messages.size >= 50

                    val room = _chatRooms.find { it.id == roomId }
                    setState(
                        ChatState.ChatRoomLoaded(
                            roomId = roomId,
                            messages = _currentMessages,
                            otherUsername = room?.otherUsername ?: "",
                            otherAvatar = room?.otherAvatar ?: "",
                            hasMore = _hasMoreMessages
                        )
                    )
                    emitEffect(ChatEffect.ScrollToBottom)
                }
            }
        }
    }

    /**
     * Sets the flag without checking it; the LoadMoreMessages branch in reduce checks
     * _isLoadingMessages and _hasMoreMessages before calling, so any other caller must do the
     * same.
     */
    private fun loadMoreMessages(roomId: Int, beforeId: Int) {
        _isLoadingMessages = true
        viewModelScope.launch {
            repository.api.getMessages(roomId, object : CalteroApiClient.Callback<JSONArray> {
                override fun onSuccess(result: JSONArray) {
                    val older = mutableListOf<ChatMessage>()
                    for (i in 0 until result.length()) {
                        val m = result.optJSONObject(i) ?: continue
                        val id = m.optInt("id")
                        // The whole room history is fetched and only entries with an id below
                        // beforeId are kept, so paging relies on ids rising with message order.
                        if (id < beforeId) {
                            older.add(parseMessage(m, roomId))
                        }
                    }
                    _isLoadingMessages = false
                    // A page is treated as the last one when fewer than 50 older messages come
                    // back; for example, 49 older messages turns further paging off.
                    _hasMoreMessages = older.size >= 50
                    _currentMessages = older + _currentMessages

                    val room = _chatRooms.find { it.id == roomId }
                    setState(
                        ChatState.ChatRoomLoaded(
                            roomId = roomId,
                            messages = _currentMessages,
                            otherUsername = room?.otherUsername ?: "",
                            otherAvatar = room?.otherAvatar ?: "",
                            hasMore = _hasMoreMessages
                        )
                    )
                }
                // Only the flag is cleared on failure, and no state or effect is emitted, so the
                // list stays as it was.
                override fun onError(error: String) {
                    _isLoadingMessages = false
                }
            })
        }
    }

    private fun sendMessage(roomId: Int, text: String) {
        if (text.trim().isEmpty()) return

        // The temporary id comes from the millisecond clock cut to Int, which drops the high bits.
        // Its only job is to match this message when the server replies, and two sends in the same
        // millisecond get the same id.
        val tempMessage = ChatMessage(
            id = System.currentTimeMillis().toInt(),
            sender = "من",
            text = text,
            audioUrl = "",
            isVoice = false,
            isMe = true,
            timestamp = "هم\u200cاکنون"
        )
        // The optimistic message is added before the request is made, so the UI shows it at once;
        // the reply callback later finds it by tempMessage.id.
        _currentMessages = _currentMessages + tempMessage
        setState(ChatState.MessageSent(tempMessage))
        emitEffect(ChatEffect.ScrollToBottom)
        emitEffect(ChatEffect.HapticFeedback(HapticType.Light))

        viewModelScope.launch {
            repository.sendMessage(roomId, text) { msg, error ->
                if (error != null || msg == null) {
                    // علامت‌گذاری خطا - نشان دادن ارسال ناموفق
                    _currentMessages = _currentMessages.map {
                        // A failed send stays in the list with a suffix on its text and is not
                        // removed, so the user can still see it.
                        if (it.id == tempMessage.id) it.copy(text = it.text + " (ارسال نشد)") else it
                    }
                    emitEffect(ChatEffect.ShowToast(error ?: "خطا در ارسال پیام", true))
                    emitEffect(ChatEffect.HapticFeedback(HapticType.Error))
                } else {
                    // جایگزینی با پیام واقعی از سرور
                    _currentMessages = _currentMessages.map {
                        // Swapping in the server message changes its id, so later deletes work
                        // against the id the server gave.
                        if (it.id == tempMessage.id) msg else it
                    }
                    // The updated _currentMessages list is not pushed in a ChatRoomLoaded state
                    // here; only the new id goes out, with status 0.
                    setState(ChatState.MessageStatusChanged(msg.id, 0))
                }
            }
        }
    }

    private fun sendVoiceMessage(roomId: Int, audioFile: File) {
        val tempMessage = ChatMessage(
            id = System.currentTimeMillis().toInt(),
            sender = "من",
            text = "پیام صوتی",
            audioUrl = audioFile.absolutePath,
            isVoice = true,
            isMe = true,
            timestamp = "هم\u200cاکنون"
        )
        _currentMessages = _currentMessages + tempMessage
        setState(ChatState.MessageSent(tempMessage))
        emitEffect(ChatEffect.ScrollToBottom)
        emitEffect(ChatEffect.HapticFeedback(HapticType.Light))

        viewModelScope.launch {
            repository.sendVoiceMessage(roomId, audioFile) { msg, error ->
                if (error != null || msg == null) {
                    _currentMessages = _currentMessages.map {
                        if (it.id == tempMessage.id) it.copy(text = it.text + " (ارسال نشد)") else it
                    }
                    emitEffect(ChatEffect.ShowToast(error ?: "خطا در ارسال پیام صوتی", true))
                    emitEffect(ChatEffect.HapticFeedback(HapticType.Error))
                } else {
                    _currentMessages = _currentMessages.map {
                        if (it.id == tempMessage.id) msg else it
                    }
                    setState(ChatState.MessageStatusChanged(msg.id, 0))
                }
            }
        }
    }

    private fun sendImageMessage(roomId: Int, imageUri: Uri, caption: String) {
    }

    private fun sendTypingStatus(roomId: Int, isTyping: Boolean) {
    }

    private fun parseMessage(message: JSONObject, roomId: Int): ChatMessage {
        val id = message.optInt("id")
        val senderObj = message.optJSONObject("sender")
        // The nested sender.username is preferred, with the flat sender_username field as the
        // fallback.
        val sender = senderObj?.optString("username") ?: message.optString("sender_username", "")
        // A message counts as mine if either the username matches the client's current user or the
        // server sets is_me.
        val isMe = sender == repository.api.currentUsername || message.optBoolean("is_me", false)
        val text = message.optString("text", "")
        val file = message.optString("file", "")
        val createdAt = message.optString("created_at", "")

        return ChatMessage(
            id = id,
            sender = if (isMe) "من" else sender,
            text = text,
            audioUrl = file,
            timestamp = createdAt,
            isVoice = message.optString("file_type", "") == "audio" || file.endsWith(".m4a") || file.endsWith(".mp3"),
            isMe = isMe
        )
    }

    private fun markAsRead(roomId: Int) {
        viewModelScope.launch {
            repository.api.markMessagesRead(roomId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // Only the cached room list is updated and no state is set, so the new unread
                    // count shows up when the room list is next published. The MessagesRead state
                    // is already returned from reduce before this request finishes.
                    _chatRooms = _chatRooms.map {
                        if (it.id == roomId) it.copy(unreadCount = 0) else it
                    }
                }
                override fun onError(error: String) {}
            })
        }
    }

    private fun deleteMessage(messageId: Int, forEveryone: Boolean) {
        viewModelScope.launch {
            repository.api.deleteMessage(messageId, forEveryone, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    _currentMessages = _currentMessages.filter { it.id != messageId }
                    val room = _chatRooms.find { it.id == _currentRoomId }
                    setState(
                        ChatState.ChatRoomLoaded(
                            roomId = _currentRoomId!!,
                            messages = _currentMessages,
                            otherUsername = room?.otherUsername ?: "",
                            otherAvatar = room?.otherAvatar ?: "",
                            hasMore = _hasMoreMessages
                        )
                    )
                    emitEffect(ChatEffect.HapticFeedback(HapticType.Success))
                }
                override fun onError(error: String) {
                    emitEffect(ChatEffect.ShowToast(error, true))
                    emitEffect(ChatEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }

    private fun connectWebSocket() {
    }

    private fun disconnectWebSocket() {
    }

    override fun handleEffect(effect: ChatEffect) {
    }
}
