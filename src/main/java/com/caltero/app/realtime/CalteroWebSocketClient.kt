package com.caltero.app.realtime

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.caltero.app.CalteroApiClient
import com.caltero.app.CalteroNotificationHelper
import com.caltero.app.models.ChatMessage
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString
import org.json.JSONObject

/**
 * WebSocket client with auto-reconnect and exponential backoff.
 */
class CalteroWebSocketClient(
    private val context: Context,
    private val apiClient: CalteroApiClient
) {
    private val TAG = "CalteroWebSocket"
    
    private var webSocket: WebSocket? = null
    private val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .build()
    
    private var reconnectAttempts = 0
    private val maxReconnectAttempts = 10
    private val baseReconnectDelay = 1000L  // 1 second
    private val maxReconnectDelay = 30000L  // 30 seconds
    private var reconnectJob: Job? = null
    
    // Flows for real-time events
    private val _messages = Channel<ChatMessage>(Channel.BUFFERED)
    val messages: ReceiveChannel<ChatMessage> = _messages
    
    /**
     * replay = 1 lets late collectors read the latest state at once.
     */
    private val _connectionState = MutableSharedFlow<ConnectionState>(replay = 1)
    val connectionState: SharedFlow<ConnectionState> = _connectionState
    
    /**
     * replay = 1 hands the last confirmation to a new collector, which may therefore see one it
     * already handled.
     */
    private val _sentConfirmations = MutableSharedFlow<SentConfirmation>(replay = 1)
    val sentConfirmations: SharedFlow<SentConfirmation> = _sentConfirmations
    
    /**
     * Extra buffer lets tryEmit succeed without suspending while collectors are slow; emits beyond
     * 64 pending are dropped.
     */
    private val _typingEvents = MutableSharedFlow<TypingEvent>(extraBufferCapacity = 64)
    val typingEvents: SharedFlow<TypingEvent> = _typingEvents
    
    private val _presenceEvents = MutableSharedFlow<PresenceEvent>(extraBufferCapacity = 64)
    val presenceEvents: SharedFlow<PresenceEvent> = _presenceEvents
    
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    
    enum class ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING, FAILED
    }
    
    data class SentConfirmation(
        val localId: Long,
        val serverId: Int,
        val timestamp: String,
        val clientUuid: String = ""
    )
    
    data class TypingEvent(
        val roomId: Int,
        val username: String,
        val isTyping: Boolean
    )
    
    data class PresenceEvent(
        val userId: Int,
        val username: String,
        val isOnline: Boolean,
        val lastSeen: String = ""
    )
    
    fun startNetworkMonitoring() {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            val req = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Only reconnects when no socket is held, so a network change during a live or
                    // pending connection does not open a second one.
                    if (webSocket == null) {
                        // A fresh network restarts the backoff sequence from the shortest delay.
                        reconnectAttempts = 0
                        connect()
                    }
                }
            }
            // Registration may throw, for example without network-state permission; monitoring is
            // then simply not started.
            cm.registerNetworkCallback(req, networkCallback!!)
        } catch (e: Exception) {}
    }
    
    fun stopNetworkMonitoring() {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            // Unregisters only if a callback was created; the field is kept, so a second stop call
            // tries to unregister it again.
            networkCallback?.let { cm.unregisterNetworkCallback(it) }
        } catch (e: Exception) {}
    }
    
    fun connect() {
        // Returns early while a socket is held; callers must clear webSocket (disconnect or
        // onFailure) before a new connection can open.
        if (webSocket != null) return
        
        _connectionState.tryEmit(ConnectionState.CONNECTING)
        reconnectAttempts = 0
        
        val token = apiClient.getToken()
        // The token goes in both the query string and the Authorization header.
        val url = "wss://chat.example/ws/chat/?token=$token"
        
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $token")
            .addHeader("User-Agent", "Caltero-Native-Android/3.7.0")
            .build()
        
        // OkHttp connects asynchronously; the state stays CONNECTING until onOpen or onFailure
        // runs.
        webSocket = client.newWebSocket(request, WebSocketListener())
    }
    
    fun disconnect() {
        reconnectJob?.cancel()
        // Cancels any pending reconnect first so a scheduled job cannot reopen the socket right
        // after a deliberate disconnect.
        webSocket?.close(1000, "User disconnected")
        webSocket = null
        _connectionState.tryEmit(ConnectionState.DISCONNECTED)
    }
    
    fun sendMessage(roomId: Int, text: String, localId: Long, clientUuid: String = "") {
        val data = JSONObject().apply {
            put("type", "chat_message")
            put("chat_room", roomId)
            put("text", text)
            put("local_id", localId)
            if (clientUuid.isNotBlank()) put("client_uuid", clientUuid)
        }
        // When no socket is held the frame is silently dropped, with no error reported to the
        // caller.
        webSocket?.send(data.toString())
    }
    
    fun sendTypingStatus(roomId: Int, isTyping: Boolean) {
        val data = JSONObject().apply {
            put("type", "typing")
            put("chat_room", roomId)
            put("is_typing", isTyping)
        }
        webSocket?.send(data.toString())
    }
    
    fun markAsRead(roomId: Int, messageId: Int) {
        val data = JSONObject().apply {
            put("type", "mark_read")
            put("chat_room", roomId)
            put("message_id", messageId)
        }
        webSocket?.send(data.toString())
    }
    
    private inner class WebSocketListener : okhttp3.WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.d(TAG, "WebSocket connected")
            reconnectAttempts = 0
            _connectionState.tryEmit(ConnectionState.CONNECTED)
            
            // Subscribe to active chat rooms
            val data = JSONObject().apply {
                put("type", "subscribe")
                put("chat_rooms", getActiveChatRoomIds())
            }
            // Sent on every open, including reconnects, so the server-side subscription is rebuilt
            // each time.
            webSocket.send(data.toString())
        }
        
        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                val json = JSONObject(text)
                val type = json.optString("type")
                
                when (type) {
                    "chat_message" -> {
                        val msg = parseMessage(json)
                        // trySend on a buffered channel fails, and the message is lost, when the
                        // buffer is full.
                        _messages.trySend(msg)
                        
                        // Show notification if not from current user
                        val currentUsername = apiClient.getCurrentUsername()
                        // Messages parsed as the current user carry the "من" name, so both that
                        // label and the raw username are checked to keep the user's own messages
                        // from raising a notification.
                        if (msg.senderUsername != "من" && msg.senderUsername != currentUsername) {
                            CalteroNotificationHelper(context).notifyChatMessage(
                                msg.senderUsername,
                                msg.text.ifBlank { "یک فایل چندرسانه‌ای ارسال شد" },
                                json.optInt("chat_room_id", 0)
                            )
                        }
                    }
                    
                    "message_sent" -> {
                        val localId = json.optLong("local_id")
                        val serverId = json.optInt("id")
                        val createdAt = json.optString("created_at")
                        val clientUuid = json.optString("client_uuid", "")
                        _sentConfirmations.tryEmit(SentConfirmation(localId, serverId, createdAt, clientUuid))
                    }
                    
                    "typing" -> {
                        // Accepts either chat_room or chat_room_id; 0 when both are absent.
                        val roomId = json.optInt("chat_room", json.optInt("chat_room_id", 0))
                        val username = json.optString("username", json.optString("sender_username", ""))
                        // A typing frame without is_typing is taken as the user having started
                        // typing.
                        val isTyping = json.optBoolean("is_typing", true)
                        _typingEvents.tryEmit(TypingEvent(roomId, username, isTyping))
                    }
                    
                    "presence", "user_status" -> {
                        val userId = json.optInt("user_id", 0)
                        val username = json.optString("username", "")
                        val isOnline = json.optBoolean("is_online", false)
                        val lastSeen = json.optString("last_seen", "")
                        _presenceEvents.tryEmit(PresenceEvent(userId, username, isOnline, lastSeen))
                    }
                    
                    "notification" -> {
                        // Notification fields may sit under a nested data object or at the top
                        // level of the frame.
                        val payload = json.optJSONObject("data") ?: json
                        // notification_type wins over type; with no nested data object the
                        // fallback type is "notification" itself, which matches no branch below.
                        val notifType = payload.optString(
                            "notification_type",
                            payload.optString("type")
                        )
                        val sender = payload.optString(
                            "sender_username",
                            payload.optString("sender", "کاربر نژوا")
                        )
                        val body = payload.optString(
                            "text",
                            payload.optString("message", "")
                        )
                        val orderId = payload.optInt(
                            "order_id",
                            payload.optInt("order", 0)
                        )
                        val notifHelper = CalteroNotificationHelper(context)
                        when (notifType) {
                            "new_order", "order", "tailoring" -> {
                                notifHelper.notifyNewOrder(
                                    body.ifBlank { "سفارش دوخت جدید" },
                                    orderId,
                                    sender
                                )
                            }
                            "order_stage", "shipment" -> {
                                notifHelper.notifyOrderStage(
                                    if (orderId > 0) "NZ-$orderId" else "",
                                    body,
                                    orderId
                                )
                            }
                            "chat", "message" -> {
                                notifHelper.notifyChatMessage(
                                    sender,
                                    body,
                                    orderId
                                )
                            }
                            "follow" -> {
                                notifHelper.notifyFollow(sender)
                            }
                            else -> { /* ignore */ }
                        }
                    }
                }
            } catch (e: Exception) {
                // A malformed frame is logged and skipped; the connection stays open.
                Log.e(TAG, "Error parsing WebSocket message", e)
            }
        }
        
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            // Binary frames are ignored
        }
        
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Log.d(TAG, "WebSocket closing: $code $reason")
            // Answers the server's close with a normal close code to finish the closing handshake.
            webSocket.close(1000, null)
            _connectionState.tryEmit(ConnectionState.DISCONNECTED)
        }
        
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.e(TAG, "WebSocket error", t)
            // Drop the failed socket so that connect() can open a new one
            if (this@CalteroWebSocketClient.webSocket === webSocket) {
                this@CalteroWebSocketClient.webSocket = null
            }
            _connectionState.tryEmit(ConnectionState.FAILED)
            scheduleReconnect()
        }
    }
    
    private fun parseMessage(json: JSONObject): ChatMessage {
        val sender = json.optJSONObject("sender")
        // Prefers the nested sender object's username and falls back to a flat sender_username
        // field; a missing sender yields an empty name.
        val username = sender?.optString("username") ?: json.optString("sender_username", "")
        // A message counts as the user's own when the sender name matches the current user or the
        // server sets is_me; either way it is shown under "من" and marked read.
        val isMe = username == apiClient.getCurrentUsername() || json.optBoolean("is_me", false)
        val file = json.optString("file", "")
        // Treats a message as audio when the server says so or when the file path ends in .m4a or
        // .mp3.
        val isAudio = (json.optString("file_type", "") == "audio") || file.endsWith(".m4a") || file.endsWith(".mp3")
        
        return ChatMessage(
            id = json.optInt("id"),
            senderUsername = if (isMe) "من" else username,
            text = json.optString("text", ""),
            filePath = file,
            isAudio = isAudio,
            isRead = isMe,
            sentAt = json.optString("created_at", "")
        )
    }
    
    private fun getActiveChatRoomIds(): List<Int> {
        // No rooms are tracked here yet, so the subscription is empty
        return emptyList()
    }
    
    private fun scheduleReconnect() {
        // After maxReconnectAttempts scheduled retries the client stays FAILED until connect() is
        // called again or the network callback fires.
        if (reconnectAttempts >= maxReconnectAttempts) {
            Log.e(TAG, "Max reconnect attempts reached")
            _connectionState.tryEmit(ConnectionState.FAILED)
            return
        }
        
        // Cancels any earlier pending retry so only one reconnect job waits at a time.
        reconnectJob?.cancel()
        
        // Exponential backoff: delay = base * 2^attempts
        val delay = minOf(
            baseReconnectDelay * 2.0.pow(reconnectAttempts).toLong(),
            maxReconnectDelay
        )
        
        reconnectAttempts++
        Log.d(TAG, "Scheduling reconnect in $delay ms (attempt $reconnectAttempts)")
        
        // Each retry runs on a new IO scope, so the job is reachable only through reconnectJob for
        // cancelling.
        reconnectJob = CoroutineScope(Dispatchers.IO).launch {
            delay(delay)
            connect()
        }
    }
}
