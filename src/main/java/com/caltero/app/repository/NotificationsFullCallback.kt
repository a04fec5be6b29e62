package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.models.NotificationItem
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import org.json.JSONArray

internal class NotificationsFullCallback(
    private val callback: (List<NotificationItem>, String?) -> Unit
) : CalteroApiClient.Callback<JSONArray> {
    override fun onSuccess(result: JSONArray) {
        val list = mutableListOf<NotificationItem>()
        for (i in 0 until result.length()) {
            val obj = result.optJSONObject(i) ?: continue
            val senderObj = obj.optJSONObject("sender")
            val postObj = obj.optJSONObject("post")
            val orderObj = obj.optJSONObject("order")
            list.add(NotificationItem(
                id = obj.optInt("id", i + 1),
                notificationType = obj.optCleanString("notification_type", obj.optCleanString("type", "system")),
                senderUsername = senderObj?.optCleanString("username", obj.optCleanString("sender_username", "")),
                senderFullName = UserNamingUtils.getDisplayName(senderObj?.optCleanString("business_name"), senderObj?.optCleanString("username", obj.optCleanString("sender_username", ""))),
                senderAvatarUrl = (senderObj?.optCleanUrl("avatar_url", "avatar") ?: "").ifBlank { obj.optCleanUrl("sender_avatar", "avatar_url", "avatar") },
                text = obj.optCleanString("text", obj.optCleanString("message", "")),
                postSlug = postObj?.optCleanString("slug")?.takeIf { it.isNotBlank() } ?: obj.optCleanString("post_slug")?.takeIf { it.isNotBlank() },
                orderId = orderObj?.optInt("id", obj.optInt("order", obj.optInt("order_id", 0)))?.takeIf { it > 0 },
                isRead = obj.optBoolean("is_read", false),
                createdAt = obj.optCleanString("created_at", ""),
                targetUrl = obj.optCleanString("target_url", "")
            ))
        }
        callback(list, null)
    }

    override fun onError(error: String) { callback(emptyList(), error) }
}
