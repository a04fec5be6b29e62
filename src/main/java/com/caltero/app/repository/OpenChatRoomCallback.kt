package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.models.ChatRoom
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.optCleanString
import org.json.JSONObject

private class OpenChatRoomCallback(
    private val userId: Int?,
    private val username: String,
    private val callback: (ChatRoom?, String?) -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        // A missing "id" yields 0, so the room is still built with id 0.
        val roomId = result.optInt("id")
        // The caller's values are fallbacks; fields present in "other_user" override them, and a
        // null user id becomes 0.
        var resolvedUserId = userId ?: 0
        var resolvedUsername = username
        var resolvedFullName = username
        var resolvedAvatar = ""
        var resolvedVerified = false
        var resolvedIsTailorVerified = false
        val otherUser = result.optJSONObject("other_user")
        if (otherUser != null) {
            resolvedUserId = otherUser.optInt("id", resolvedUserId)
            resolvedUsername = otherUser.optCleanString("username", resolvedUsername)
            // The business name wins over the full name; if both are empty, the display name comes
            // from the username.
            val preferredName = otherUser.optCleanString("business_name").ifEmpty { otherUser.optCleanString("full_name") }
            resolvedFullName = UserNamingUtils.getDisplayName(preferredName, resolvedUsername)
            // "avatar_url" is preferred, and the "avatar" key is used only when it is empty.
            resolvedAvatar = otherUser.optString("avatar_url").ifEmpty { otherUser.optString("avatar", "") }
            // Relative avatar paths are resolved against the site root
            if (!resolvedAvatar.startsWith("http")) {
                resolvedAvatar = if (resolvedAvatar.isNotEmpty()) "https://portal.example$resolvedAvatar" else ""
            }
            // A tailor-verified user also counts as verified, so this is true whenever the next
            // flag is.
            resolvedVerified = otherUser.optBoolean("is_verified", false) || otherUser.optBoolean("is_tailor_verified", false)
            resolvedIsTailorVerified = otherUser.optBoolean("is_tailor_verified", false)
        }
        // A freshly opened room has no last message and zero unread messages.
        val room = ChatRoom(
            id = roomId,
            otherUserUsername = resolvedUsername,
            lastMessage = "",
            unreadCount = 0,
            updatedAt = result.optString("updated_at", ""),
            otherUserId = resolvedUserId,
            otherUserName = resolvedFullName,
            otherUserVerified = resolvedVerified,
            isTailorVerified = resolvedIsTailorVerified,
            otherUserAvatar = resolvedAvatar
        )
        callback(room, null)
    }

    override fun onError(error: String) = callback(null, error)
}
