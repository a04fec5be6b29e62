package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.entities.ChatRoomEntity
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.models.ChatMessage
import com.caltero.app.models.ChatOtherUserInfo
import com.caltero.app.models.ChatRoom
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.extractUserBadgeType
import com.caltero.app.ui.common.optCleanString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns chat API responses into UI models and mirrors them into the local database. When a request
 * fails, it serves what was last stored.
 */
class CalteroRepository private constructor(private val api: CalteroApiClient) {
    
    
    /**
     * SupervisorJob keeps one failed database write from cancelling the other writes launched on
     * this scope.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun fetchChatRooms(callback: (List<ChatRoom>, String?) -> Unit) {
        api.getChatRooms(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val rooms = mutableListOf<ChatRoom>()
                val entities = mutableListOf<ChatRoomEntity>()
                val myUsername = api.getCurrentUsername()
                val myId = api.getCurrentUserId()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    val roomId = obj.optInt("id")
                    var otherUserId = obj.optInt("other_id", 0)
                    var otherUsername = obj.optString("other_username", "")
                    var otherFullName = obj.optString("other_full_name", "")
                    var otherAvatar = obj.optString("other_avatar", "")
                    var isVerifiedUser = obj.optBoolean("is_verified", false)
                    var isTailorUser = obj.optBoolean("is_tailor", false)
                    var lastMessage = obj.optString("last_message", "")
                    // "unread" is preferred; "unread_count" is used only when "unread" is absent,
                    // and 0 when both are.
                    val unreadCount = obj.optInt("unread", obj.optInt("unread_count", 0))
                    val updatedAt = obj.optString("updated_at", "")
                    // "partner" is read only when "other_user" is absent. Either way, its fields
                    // override the flat other_* fields.
                    val detailedOtherUser = obj.optJSONObject("other_user") ?: obj.optJSONObject("partner")
                    if (detailedOtherUser != null) {
                        otherUserId = detailedOtherUser.optInt("id", otherUserId)
                        otherUsername = detailedOtherUser.optCleanString("username", "").ifEmpty { otherUsername }
                        
                        val verifiedName = detailedOtherUser.optCleanString("business_name").ifEmpty {
                            detailedOtherUser.optCleanString("full_name")
                        }
                        otherFullName = UserNamingUtils.getDisplayName(verifiedName, otherUsername)
                        
                        val activeAvatarUrl = detailedOtherUser.optString("avatar_url").ifEmpty {
                            detailedOtherUser.optString("avatar", "")
                        }
                        if (activeAvatarUrl.isNotEmpty()) otherAvatar = activeAvatarUrl
                        // This must run before the line below: it reads isTailorUser's room-level
                        // value as the default for "is_tailor_verified". If the two lines were
                        // swapped, the partner's own flag would become its own fallback.
                        isVerifiedUser = detailedOtherUser.optBoolean("is_verified", isVerifiedUser) || 
                                         detailedOtherUser.optBoolean("is_tailor_verified", isTailorUser)
                        isTailorUser = detailedOtherUser.optBoolean("is_tailor_verified", isTailorUser)
                    }
                    val participants = obj.optJSONArray("participants")
                    // Participants are scanned only when a name is still missing after the partner
                    // object. The first participant who is not the current user wins, and that
                    // match overwrites every field taken from the room or partner.
                    if ((otherUsername.isEmpty() || otherFullName.isEmpty()) && participants != null) {
                        for (p in 0 until participants.length()) {
                            val pu = participants.optJSONObject(p) ?: continue
                            val pUsername = pu.optString("username", "")
                            val pUserId = pu.optInt("id", 0)
                            // A participant counts as the current user by username, or by id when
                            // the current id is non-zero. A zero current id never matches by id.
                            val isMe = pUsername == myUsername || (myId != 0 && pUserId == myId)
                            if (!isMe) {
                                otherUserId = pUserId
                                otherUsername = pUsername
                                val realName = pu.optCleanString("business_name").ifEmpty {
                                    pu.optCleanString("full_name")
                                }
                                otherFullName = UserNamingUtils.getDisplayName(realName, pUsername)
                                
                                val pAvatarStr = pu.optString("avatar_url").ifEmpty {
                                    pu.optString("avatar", "")
                                }
                                otherAvatar = pAvatarStr
                                isVerifiedUser = pu.optBoolean("is_verified", false) || pu.optBoolean("is_tailor_verified", false)
                                isTailorUser = pu.optBoolean("is_tailor_verified", false)
                                break
                            }
                        }
                    }
                    // An object-valued last_message replaces the flat string. A file-only message
                    // shows its file name, or a fixed label when the name is missing.
                    val lastMsgObj = obj.optJSONObject("last_message")
                    if (lastMsgObj != null) {
                        lastMessage = lastMsgObj.optString("text", "").ifEmpty {
                            lastMsgObj.optString("file_name", "فایل")
                        }
                    }
                    // Display-name fallback: full name, then username, then a fixed label.
                    // Example: full name "" and username "ali" gives "ali" for both fields.
                    if (otherFullName.isEmpty()) {
                        otherFullName = otherUsername.ifEmpty { "کاربر نژوا" }
                    }
                    // Runs after the full-name fallback, so a room with neither name gets the
                    // fixed label in both fields.
                    if (otherUsername.isEmpty()) {
                        otherUsername = otherFullName
                    }
                    val fullAvatarUrl = if (otherAvatar.startsWith("http")) {
                        otherAvatar
                    } else if (otherAvatar.isNotEmpty()) {
                        "https://media.example" + otherAvatar
                    } else {
                        ""
                    }
                    // A blank badge on the partner object falls back to the room's own badge
                    val badgeType = detailedOtherUser?.extractUserBadgeType()?.takeIf { it.isNotBlank() }
                        ?: obj.extractUserBadgeType()
                    // The "premium" and "blue" badges imply premium whether or not is_premium is
                    // set.
                    val finalIsPremium = detailedOtherUser?.optBoolean("is_premium", false) == true || 
                                        badgeType == "premium" || 
                                        badgeType == "blue"
                    // Any non-blank badge marks the user verified, even a badge not named here.
                    val finalIsVerified = isVerifiedUser || isTailorUser || finalIsPremium || !badgeType.isNullOrBlank()
                    // The "tailor" and "gold" badges imply tailor.
                    val finalIsTailor = isTailorUser || badgeType == "tailor" || badgeType == "gold"
                    
                    val room = ChatRoom(
                        id = roomId,
                        otherUsername = otherUsername,
                        otherAvatarUrl = fullAvatarUrl,
                        lastMessage = lastMessage,
                        unreadCount = unreadCount,
                        updatedAt = updatedAt,
                        otherUserId = otherUserId,
                        otherFullName = otherFullName,
                        isVerified = finalIsVerified,
                        isTailor = finalIsTailor,
                        isPremium = finalIsPremium,
                        badgeType = badgeType
                    )
                    rooms.add(room)
                    // The cached row keeps no badge or verification flags, so rooms read back from
                    // cache show as unverified.
                    entities.add(
                        ChatRoomEntity(
                            room.id,
                            otherUserId,
                            otherUsername,
                            otherFullName,
                            fullAvatarUrl,
                            room.lastMessage,
                            null,
                            room.updatedAt,
                            room.unreadCount,
                            room.updatedAt
                        )
                    )
                }
                // The write runs in the background, so the callback below may fire before the
                // rooms are stored. A failed request right after this can still read the older
                // rows.
                ioScope.launch {
                    chatRoomDao.insertChatRooms(entities)
                }
                callback(rooms, null)
            }
            override fun onError(error: String) {
                // On failure the callback runs on an IO thread, not on the thread that delivered
                // the API result. Callers touching UI must switch threads themselves.
                ioScope.launch {
                    val cached = chatRoomDao.getChatRooms().map { entity ->
                        ChatRoom(
                            id = entity.id,
                            otherUsername = entity.otherUsername,
                            otherAvatarUrl = entity.otherAvatarUrl,
                            lastMessage = entity.lastMessage ?: "",
                            unreadCount = entity.unreadCount,
                            updatedAt = entity.updatedAt ?: "",
                            otherUserId = entity.otherUserId,
                            otherFullName = entity.otherFullName ?: "",
                            isVerified = false,
                            isTailor = false
                        )
                    }
                    // The error is reported only when nothing is cached. A non-empty cache is
                    // returned with a null error, so callers cannot tell it from fresh data.
                    if (cached.isNotEmpty()) {
                        callback(cached, null)
                    } else {
                        callback(emptyList(), error)
                    }
                }
            }
        })
    }

    /**
     * forBoth is passed to the server only for deletes. The mark actions below always send false.
     */
    fun deleteChatRooms(roomIds: List<Int>, forBoth: Boolean, callback: (Boolean, String?) -> Unit) {
        api.batchChatAction("delete", roomIds, forBoth, object : CalteroApiClient.Callback<Unit> {
            override fun onSuccess(result: Unit) {
                callback(true, null)
            }
            override fun onError(error: String) {
                callback(false, error)
            }
        })
    }

    /**
     * Reports only whether the request succeeded. Nothing in the local cache is changed here.
     */
    fun markChatRoomsRead(roomIds: List<Int>, callback: (Boolean, String?) -> Unit) {
        api.batchChatAction("mark_read", roomIds, false, object : CalteroApiClient.Callback<Unit> {
            override fun onSuccess(result: Unit) {
                callback(true, null)
            }
            override fun onError(error: String) {
                callback(false, error)
            }
        })
    }

    /**
     * Reports only whether the request succeeded. Nothing in the local cache is changed here.
     */
    fun markChatRoomsUnread(roomIds: List<Int>, callback: (Boolean, String?) -> Unit) {
        api.batchChatAction("mark_unread", roomIds, false, object : CalteroApiClient.Callback<Unit> {
            override fun onSuccess(result: Unit) {
                callback(true, null)
            }
            override fun onError(error: String) {
                callback(false, error)
            }
        })
    }

    /**
     * Same request as fetchChatRoomDetails, with the other-user info dropped.
     */
    fun fetchMessages(chatRoomId: Int, callback: (List<ChatMessage>, String?) -> Unit) {
        fetchChatRoomDetails(chatRoomId) { _, messages, error ->
            callback(messages, error)
        }
    }

    fun fetchChatRoomDetails(chatRoomId: Int, callback: (ChatOtherUserInfo?, List<ChatMessage>, String?) -> Unit) {
        api.getMessagesFull(chatRoomId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val messages = mutableListOf<ChatMessage>()
                val entities = mutableListOf<MessageEntity>()
                val myUsername = api.getCurrentUsername()
                val myId = api.getCurrentUserId()
                var otherUserInfo: ChatOtherUserInfo? = null
                val otherUserObj = result.optJSONObject("other_user")
                if (otherUserObj != null) {
                    val rawAvatarUrl = otherUserObj.optString("avatar_url").ifEmpty {
                        otherUserObj.optString("avatar", "")
                    }
                    val resolvedAvatarUrl = if (rawAvatarUrl.startsWith("http")) rawAvatarUrl
                                           else if (rawAvatarUrl.isNotEmpty()) "https://media.example" + rawAvatarUrl
                                           else ""
                    val isUserTailor = otherUserObj.optBoolean("is_tailor_verified", false)
                    // Tailor verification implies verified.
                    val isUserVerified = otherUserObj.optBoolean("is_verified", false) || isUserTailor
                    val businessName = otherUserObj.optCleanString("business_name")
                    val fullName = otherUserObj.optCleanString("full_name")
                    val preferredName = businessName.ifEmpty { fullName }
                    
                    val displayName = UserNamingUtils.getDisplayName(preferredName, otherUserObj.optCleanString("username"))
                    // The first matching case wins: online, then tailor, then verified, then the
                    // default label.
                    val onlineStatus = when {
                        otherUserObj.optBoolean("is_online", false) -> "آنلاین"
                        isUserTailor -> "خیاط رسمی نژوا"
                        isUserVerified -> "عضو تایید شده نژوا"
                        else -> "کاربر نژوا"
                    }
                    val badgeType = otherUserObj.extractUserBadgeType()
                    val isPremium = otherUserObj.optBoolean("is_premium", false) || badgeType == "premium" || badgeType == "blue"
                    otherUserInfo = ChatOtherUserInfo(
                        id = otherUserObj.optInt("id", 0),
                        username = otherUserObj.optString("username", ""),
                        fullName = displayName,
                        avatarUrl = resolvedAvatarUrl,
                        isVerified = isUserVerified || isPremium || !badgeType.isNullOrBlank(),
                        isTailor = isUserTailor || badgeType == "tailor" || badgeType == "gold",
                        isPremium = isPremium,
                        badgeType = badgeType,
                        isOnline = otherUserObj.optBoolean("is_online", false),
                        onlineStatus = onlineStatus
                    )
                }
                // "results" is preferred over "messages". When neither exists, no messages are
                // parsed, but other_user info is still returned.
                val resultsArray = result.optJSONArray("results") ?: result.optJSONArray("messages") ?: JSONArray()
                for (i in 0 until resultsArray.length()) {
                    val obj = resultsArray.optJSONObject(i) ?: continue
                    val senderObj = obj.optJSONObject("sender")
                    // When a sender object exists, its fields are used even if empty. optString
                    // returns "" rather than null, so the flat sender_* fields are read only
                    // without a sender object.
                    val senderId = senderObj?.optInt("id", 0) ?: obj.optInt("sender_id", 0)
                    val senderUsername = senderObj?.optString("username") ?: obj.optString("sender_username", "")
                    val senderFullName = senderObj?.optString("full_name") ?: obj.optString("sender_name", senderUsername)
                    // A username match counts only when the current username is non-empty, and an
                    // id match only when the current id is positive. Either server flag also marks
                    // the message as the current user's.
                    val isMine = (senderUsername == myUsername && myUsername.isNotEmpty()) ||
                            (myId > 0 && senderId == myId) ||
                            obj.optBoolean("is_mine", false) ||
                            obj.optBoolean("is_me", false)
                    val rawFileUrl = obj.optString("file_url").ifEmpty {
                        obj.optString("file", "")
                    }
                    val resolvedFileUrl = if (rawFileUrl.startsWith("http")) rawFileUrl
                                         else if (rawFileUrl.isNotEmpty()) "https://media.example" + rawFileUrl
                                         else ""
                    val fileType = obj.optString("file_type", "")
                    // File kind comes from file_type, or else from the URL extension. A URL with a
                    // query string after the extension matches none of these.
                    val isAudio = fileType == "audio" || resolvedFileUrl.endsWith(".m4a") || resolvedFileUrl.endsWith(".mp3") || resolvedFileUrl.endsWith(".ogg")
                    val isImage = fileType == "image" || resolvedFileUrl.endsWith(".jpg") || resolvedFileUrl.endsWith(".jpeg") || resolvedFileUrl.endsWith(".png") || resolvedFileUrl.endsWith(".webp")
                    val isVideo = fileType == "video" || resolvedFileUrl.endsWith(".mp4") || resolvedFileUrl.endsWith(".mov") || resolvedFileUrl.endsWith(".webm")
                    val replyToDetails = obj.optJSONObject("reply_to_details") ?: obj.optJSONObject("reply_to")
                    // Takes the id of the reply details object, or 0 if that object has no id.
                    // Without the object, a positive numeric reply_to is used, and otherwise null.
                    val replyToId = replyToDetails?.optInt("id") ?: if (obj.has("reply_to") && obj.optInt("reply_to", 0) > 0) obj.optInt("reply_to") else null
                    val replyToSenderName = replyToDetails?.optString("sender_name") ?: replyToDetails?.optString("sender_username")
                    val replyToText = replyToDetails?.optString("text")
                    val isRead = obj.optBoolean("is_read", false)
                    val deliveredAt = obj.optString("delivered_at", "")
                    val clientUuid = obj.optString("client_uuid", "")
                    // 4 when read, 3 when delivered, otherwise 0
                    val deliveryStatus = when {
                        isRead -> 4
                        deliveredAt.isNotBlank() -> 3
                        else -> 0
                    }
                    val createdAt = obj.optString("created_at", "")
                    val message = ChatMessage(
                        id = obj.optInt("id"),
                        sender = if (isMine) "من" else senderUsername,
                        text = obj.optString("text", ""),
                        fileUrl = resolvedFileUrl,
                        fileName = obj.optString("file_name", ""),
                        fileSize = obj.optLong("file_size", 0L),
                        fileType = fileType,
                        isAudio = isAudio,
                        isMine = isMine,
                        createdAt = createdAt,
                        replyToId = replyToId,
                        replyToSenderName = replyToSenderName,
                        replyToText = replyToText,
                        quoteJson = obj.optString("quote", null),
                        deliveryStatus = deliveryStatus,
                        senderId = senderId,
                        senderName = if (isMine) "من" else senderFullName,
                        isImage = isImage,
                        isVideo = isVideo,
                        isRead = isRead,
                        clientUuid = clientUuid
                    )
                    messages.add(message)
                    entities.add(
                        MessageEntity(
                            id = message.id,
                            chatRoomId = chatRoomId,
                            senderId = senderId,
                            senderName = senderUsername,
                            text = message.text,
                            fileUrl = resolvedFileUrl.takeIf { it.isNotEmpty() },
                            fileName = message.fileName.takeIf { it.isNotEmpty() },
                            fileSize = message.fileSize,
                            fileType = fileType.takeIf { it.isNotEmpty() },
                            replyToId = replyToId,
                            replyToSenderName = replyToSenderName,
                            replyToText = replyToText,
                            quoteJson = message.quoteJson,
                            isRead = isRead,
                            isEdited = obj.optBoolean("edited", false),
                            isDeleted = obj.optBoolean("deleted", false),
                            isMine = isMine,
                            deliveryStatus = deliveryStatus,
                            createdAt = message.createdAt,
                            clientUuid = clientUuid
                        )
                    )
                }
                // As with rooms, the callback does not wait for this insert to finish.
                ioScope.launch {
                    messageDao.insertMessages(entities)
                }
                callback(otherUserInfo, messages, null)
            }
            override fun onError(error: String) {
                ioScope.launch {
                    val cached = messageDao.getMessages(chatRoomId).map { entity ->
                        ChatMessage(
                            id = entity.id,
                            sender = if (entity.isMine) "من" else entity.senderName,
                            text = entity.text ?: "",
                            fileUrl = entity.fileUrl ?: "",
                            fileName = entity.fileName ?: "",
                            fileSize = entity.fileSize,
                            fileType = entity.fileType ?: "",
                            isAudio = entity.fileType == "audio" || entity.fileUrl?.endsWith(".m4a") == true || entity.fileUrl?.endsWith(".mp3") == true,
                            isMine = entity.isMine,
                            createdAt = entity.createdAt,
                            replyToId = entity.replyToId,
                            replyToSenderName = entity.replyToSenderName,
                            replyToText = entity.replyToText,
                            quoteJson = entity.quoteJson,
                            deliveryStatus = entity.deliveryStatus,
                            senderId = entity.senderId,
                            senderName = if (entity.isMine) "من" else entity.senderName,
                            isImage = entity.fileType == "image" || entity.fileUrl?.endsWith(".jpg") == true || entity.fileUrl?.endsWith(".png") == true,
                            isVideo = entity.fileType == "video" || entity.fileUrl?.endsWith(".mp4") == true,
                            isRead = entity.isRead,
                            isDeleted = entity.isDeleted,
                            clientUuid = entity.clientUuid
                        )
                    }
                    // Cached results never carry other-user info, so callers get null for it on
                    // every failure.
                    if (cached.isNotEmpty()) {
                        callback(null, cached, null)
                    } else {
                        callback(null, emptyList(), error)
                    }
                }
            }
        })
    }

}
