package com.caltero.app.sync

import android.content.Context
import com.caltero.app.CalteroApiClient
import com.caltero.app.CalteroNotificationHelper
import com.caltero.app.data.local.CalteroDatabase
import com.caltero.app.data.local.dao.ProductDao
import com.caltero.app.data.local.entities.ChatRoomEntity
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.data.local.entities.NotificationEntity
import com.caltero.app.data.local.entities.ProductEntity
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Pulls the server's change feed (sync/) for the signed-in user. New notifications, chat rooms and
 * messages go into Room, where the repository's flows show them, and new notifications are raised
 * on the device. The cursors (newest notification and message ids, newest order change times) are
 * kept in preferences, so each pull asks only for what is new; the first pull after sign-in or
 * clear() fills the cache without raising anything.
 */
class CalteroSyncManager private constructor(context: Context) {

    /** What one pull found: the server's unread counts and how much was new. */
    data class Snapshot(
        val unreadNotifications: Int,
        val unreadMessages: Int,
        val unreadOrders: Int,
        val newNotifications: Int,
        val newMessages: Int,
        val changedOrders: Int
    )

    private val appContext = context.applicationContext
    private val api = CalteroApiClient.getInstance(appContext)
    private val db = CalteroDatabase.getInstance(appContext)
    private val notifier = CalteroNotificationHelper(appContext)
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Mutex()

    val productDao: ProductDao = db.productDao()

    companion object {
        private const val PREFS_NAME = "caltero_sync_state"
        private const val KEY_PRIMED = "primed"
        private const val KEY_NOTIFICATIONS_AFTER = "notifications_after"
        private const val KEY_MESSAGES_AFTER = "messages_after"
        private const val KEY_ORDERS_AFTER = "orders_after"
        private const val KEY_STORE_ORDERS_AFTER = "store_orders_after"

        @Volatile
        private var instance: CalteroSyncManager? = null

        fun getInstance(context: Context): CalteroSyncManager =
            instance ?: synchronized(this) {
                instance ?: CalteroSyncManager(context).also { instance = it }
            }
    }

    /** Starts a pull in the background; skipped while another pull is running. */
    fun sync(reason: String) {
        if (lock.isLocked) return
        scope.launch { syncAwait(reason) }
    }

    /** One pull; null when signed out or when the server could not be reached. */
    suspend fun syncAwait(reason: String): Snapshot? = lock.withLock {
        if (!api.isLoggedIn()) return@withLock null
        val delta = fetchDelta() ?: return@withLock null
        withContext(Dispatchers.IO) { store(delta) }
    }

    /** Forgets the cursors (on logout), so the next session starts with a silent full pull. */
    fun clear() {
        prefs.edit().clear().apply()
    }

    fun saveProductEntities(entities: List<ProductEntity>) {
        productDao.insertProducts(entities)
    }

    private suspend fun fetchDelta(): JSONObject? = suspendCancellableCoroutine { cont ->
        api.getSyncDelta(
            prefs.getInt(KEY_NOTIFICATIONS_AFTER, 0),
            prefs.getInt(KEY_MESSAGES_AFTER, 0),
            prefs.getString(KEY_ORDERS_AFTER, null),
            prefs.getString(KEY_STORE_ORDERS_AFTER, null),
            object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) = cont.resume(result)
                override fun onError(error: String) = cont.resume(null)
            }
        )
    }

    private fun store(delta: JSONObject): Snapshot {
        val primed = prefs.getBoolean(KEY_PRIMED, false)
        val notifications = delta.optJSONObject("notifications")?.optJSONArray("items").objects()
        val messages = delta.optJSONArray("messages").objects()
        val rooms = delta.optJSONArray("chat_rooms").objects()
        val orders = delta.optJSONArray("orders").objects()
        val storeOrders = delta.optJSONArray("store_orders").objects()

        db.notificationDao().insertNotifications(notifications.map { it.toNotificationEntity() })
        val chatDao = db.chatDao()
        chatDao.insertChatRooms(rooms.map { it.toChatRoomEntity(chatDao.getLastSeenMessageId(it.optInt("id")) ?: 0) })
        chatDao.insertMessages(messages.map { it.toMessageEntity() })
        if (primed) notifications.forEach { raise(it) }

        val editor = prefs.edit().putBoolean(KEY_PRIMED, true)
        notifications.maxOfOrNull { it.optInt("id") }?.let { editor.putInt(KEY_NOTIFICATIONS_AFTER, it) }
        messages.maxOfOrNull { it.optInt("id") }?.let { editor.putInt(KEY_MESSAGES_AFTER, it) }
        orders.mapNotNull { it.optString("updated_at").takeIf(String::isNotBlank) }.maxOrNull()
            ?.let { editor.putString(KEY_ORDERS_AFTER, it) }
        storeOrders.mapNotNull { it.optString("updated_at").takeIf(String::isNotBlank) }.maxOrNull()
            ?.let { editor.putString(KEY_STORE_ORDERS_AFTER, it) }
        editor.apply()

        val counts = delta.optJSONObject("counts") ?: JSONObject()
        return Snapshot(
            unreadNotifications = counts.optInt("unread_notifications"),
            unreadMessages = counts.optInt("unread_messages"),
            unreadOrders = counts.optInt("unread_orders"),
            newNotifications = notifications.size,
            newMessages = messages.size,
            changedOrders = orders.size + storeOrders.size
        )
    }

    /** The same mapping of notification kinds as the chat socket's notification frames. */
    private fun raise(n: JSONObject) {
        val sender = n.optString("sender_username").ifBlank { "کاربر نژوا" }
        val body = n.optString("text", n.optString("message", ""))
        val orderId = n.optInt("order_id", n.optInt("order", 0))
        when (n.optString("notification_type", n.optString("type"))) {
            "new_order", "order", "tailoring" -> notifier.notifyNewOrder(body.ifBlank { "سفارش دوخت جدید" }, orderId, sender)
            "order_stage", "shipment" -> notifier.notifyOrderStage(if (orderId > 0) "NZ-$orderId" else "", body, orderId)
            "chat", "message" -> notifier.notifyChatMessage(sender, body, n.optInt("chat_room", n.optInt("room_id", 0)))
            "follow" -> notifier.notifyFollow(sender)
        }
    }

    private fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }

    private fun JSONObject.text(name: String): String? =
        if (isNull(name)) null else optString(name).takeIf { it.isNotBlank() }

    private fun JSONObject.toNotificationEntity() = NotificationEntity(
        id = optInt("id"),
        notificationType = optString("notification_type", "general"),
        senderUsername = text("sender_username"),
        senderAvatarUrl = optJSONObject("sender")?.text("avatar_url"),
        text = optString("text", ""),
        postSlug = text("post_slug"),
        orderId = if (isNull("order_id")) null else optInt("order_id"),
        isRead = optBoolean("is_read", false),
        createdAt = optString("created_at", "")
    )

    private fun JSONObject.toChatRoomEntity(lastSeenMessageId: Int) = ChatRoomEntity(
        id = optInt("id"),
        otherUserId = optInt("other_id"),
        otherUsername = optString("other_username", ""),
        otherFullName = optString("other_full_name", ""),
        otherAvatarUrl = text("other_avatar"),
        lastMessageText = text("last_message"),
        lastMessageSender = null,
        lastMessageTime = text("last_message_time"),
        unreadCount = optInt("unread_count", optInt("unread", 0)),
        updatedAt = optString("updated_at", ""),
        lastSeenMessageId = lastSeenMessageId
    )

    private fun JSONObject.toMessageEntity(): MessageEntity {
        val reply = optJSONObject("reply_to_details")
        return MessageEntity(
            id = optInt("id"),
            chatRoomId = optInt("chat_room", optInt("chat_room_id", 0)),
            senderId = optInt("sender_id"),
            senderUsername = optString("sender_username", ""),
            text = optString("text", ""),
            fileUrl = text("file_url"),
            fileName = text("file_name"),
            fileSize = optLong("file_size", 0L),
            fileType = text("file_type"),
            replyToId = if (isNull("reply_to")) null else optInt("reply_to"),
            replyToSenderName = reply?.text("sender_name"),
            replyToText = reply?.text("text"),
            quoteJson = null,
            isRead = optBoolean("is_read", false),
            isEdited = optBoolean("edited", false),
            isDeleted = optBoolean("deleted", false),
            isMe = optBoolean("is_mine", false),
            localSyncStatus = MessageEntity.STATUS_SENT,
            createdAt = optString("created_at", ""),
            clientUuid = optString("client_uuid", "")
        )
    }
}
