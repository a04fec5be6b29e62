package com.caltero.app.core

import org.json.JSONArray
import org.json.JSONObject
import okhttp3.OkHttpClient

// Parsers that turn JSON notifications, dialogs, messages, measurements, addresses and
// support tickets into DTOs.
object ApiClient {
    private lateinit var client: OkHttpClient

    fun parseNotificationDto(n: JSONObject): NotificationDto {
        val sender = n.optJSONObject("sender")
        val notificationType = n.optStr("notification_type", "order")
        // Groups each notification type under the tab it is listed in
        val targetChannel = when (notificationType) {
            "order", "payment", "shipment", "review" -> "orders"
            "message", "comment", "like", "follow" -> "private"
            else -> "all"
        }
        return NotificationDto(
            id = n.optIntSafe("id"),
            notificationType = notificationType,
            targetChannel = targetChannel,
            leadingTitle = sender?.optStr("business_name")?.ifBlank { sender.optStr("username") }
                ?: "سیستم نژوا",
            leadingSubtitle = sender?.optStr("username").orEmpty(),
            leadingAvatarUrl = AndroidUtilities.resolveMediaUrl(sender?.optStr("avatar_url")),
            leadingVerified = sender?.optBoolSafe("is_verified") ?: false,
            bodyText = n.optStr("text"),
            timeText = AndroidUtilities.formatRelativeTimePersian(n.optStr("created_at")),
            isRead = n.optBoolSafe("is_read", false),
            orderId = n.optIntSafe("order", 0).takeIf { it > 0 } ?: n.optIntSafe("order_id", 0),
            chatRoomId = n.optIntSafe("chat_room", 0).takeIf { it > 0 } ?: n.optIntSafe("room_id", 0),
            postId = n.optIntSafe("post", 0).takeIf { it > 0 } ?: (n.optJSONObject("post")?.optIntSafe("id", 0) ?: 0),
            postSlug = n.optStr("post_slug").ifBlank { n.optJSONObject("post")?.optStr("slug").orEmpty() },
            ticketId = n.optIntSafe("ticket_id", 0),
            targetUrl = n.optStr("target_url"),
            rawDate = n.optStr("created_at")
        )
    }

    fun parseDialogDto(d: JSONObject): DialogDto {
        val rawUpdatedAt = d.optStr("last_message_time").ifBlank { d.optStr("updated_at") }
        val other = d.optJSONObject("other_user")
        val otherId = d.optIntSafe("other_id", other?.optIntSafe("id") ?: 0)
        val otherUsername = d.optStr("other_username", other?.optStr("username") ?: "")
        val fullName = d.optStr("other_full_name").ifBlank {
            // The name falls back from other_full_name to the nested full_name and then to the
            // username. The title later replaces a still-blank result with a default label.
            other?.optStr("full_name")?.ifBlank { otherUsername } ?: otherUsername
        }
        val otherAvatar = AndroidUtilities.resolveMediaUrl(
            d.optStr("other_avatar").ifBlank { other?.optStr("avatar_url").orEmpty() }
        )
        return DialogDto(
            id = d.optIntSafe("id"),
            otherId = otherId,
            otherUsername = otherUsername,
            title = fullName.ifBlank { "گفتگوی نژوا" },
            profileUrl = otherAvatar,
            isVerified = d.optBoolSafe("is_verified", other?.optBoolSafe("is_verified") ?: false),
            isGroup = d.optBoolSafe("is_group", false),
            snippet = d.optStr("last_message"),
            timeText = AndroidUtilities.formatChatTimePersian(rawUpdatedAt),
            badgeCount = d.optIntSafe("unread", d.optIntSafe("unread_count", 0)),
            isActive = d.optBoolSafe("is_online", other?.optBoolSafe("is_online") ?: false),
            noteText = run {
                val lastSeen = d.optStr("last_seen_at")
                // Online status here reads only the top-level flag, unlike isActive above, which
                // also falls back to the nested other_user. A nested-only online flag yields
                // last-seen text instead.
                if (d.optBoolSafe("is_online")) {
                    "آنلاین"
                } else if (lastSeen.isNotBlank()) {
                    "آخرین بازدید ${AndroidUtilities.formatRelativeTimePersian(lastSeen)}"
                } else {
                    ""
                }
            },
            lastMessageIsMine = d.optBoolSafe("last_message_is_mine", false),
            rawUpdatedAt = rawUpdatedAt,
            badgeType = d.optStr("badge_type")
        )
    }

    fun parseMessageDto(m: JSONObject): ChatMessageDto {
        val sender = m.optJSONObject("sender")
        val senderId = sender?.optIntSafe("id") ?: m.optIntSafe("sender_id")
        // When a sender object is present, the top-level sender_username is used only if the
        // object lacks a username. Without a sender object the name is blank.
        val senderUsername = sender?.optStr("username", m.optStr("sender_username")) ?: ""
        val isMine = when {
            currentUserId > 0 && senderId == currentUserId -> true
            // Sender matching tries the numeric id first and falls back to a case-insensitive
            // username match. Each check applies only when the current user's value is set, so a
            // zero id or blank username never marks a message as mine.
            currentUsername.isNotBlank() && senderUsername.equals(currentUsername, ignoreCase = true) -> true
            else -> false
        }

        val fileTypeRaw = m.optStr("file_type", "text")
        val rawFileUrl = m.optStr("file_url").ifBlank { m.optStr("file") }
        val resolvedFileUrl = AndroidUtilities.resolveMediaUrl(rawFileUrl)
        val replyDetails = m.optJSONObject("reply_to_details")
        val replySender = replyDetails?.optJSONObject("sender")
        val rawDate = m.optStr("created_at")
        val rawDeliveredAt = m.optStr("delivered_at")
        // Deleted messages are always shown as plain text
        val type = when {
            // The deleted check comes before the file type, so a deleted voice or image message
            // has no media bubble. Its text is also replaced with the deletion notice.
            m.optBoolSafe("deleted", false) -> "text"
            fileTypeRaw == "audio" || fileTypeRaw == "voice" -> "voice"
            fileTypeRaw == "image" -> "image"
            fileTypeRaw == "video" -> "video"
            fileTypeRaw == "document" -> "document"
            // Escrow cards are detected only when no recognised file type matched. A positive
            // escrow amount on an image message still renders as an image.
            m.optLongSafe("order_escrow_amount", 0L) > 0L -> "escrow_card"
            else -> "text"
        }
        return ChatMessageDto(
            id = m.optIntSafe("id"),
            roomId = m.optIntSafe("chat_room", m.optIntSafe("room")),
            senderName = senderUsername,
            isMine = isMine,
            text = if (m.optBoolSafe("deleted", false)) "این پیام حذف شده است" else m.optStr("text"),
            timeText = AndroidUtilities.formatChatTimePersian(rawDate),
            isRead = m.optBoolSafe("is_read", false),
            isDelivered = rawDeliveredAt.isNotBlank() || m.optBoolSafe("is_read", false),
            type = type,
            durationSec = m.optIntSafe("duration_sec", 0),
            mediaUrl = resolvedFileUrl,
            fileName = resolvedFileUrl.substringAfterLast('/').substringBefore('?'),
            orderTitle = m.optStr("order_title"),
            orderStatus = m.optStr("order_status"),
            orderAmount = m.optLongSafe("order_escrow_amount", 0L),
            clientUuid = m.optStr("client_uuid"),
            replyToId = m.optIntSafe("reply_to", if (replyDetails != null) replyDetails.optIntSafe("id") else 0),
            replyToText = replyDetails?.optStr("text").orEmpty(),
            replyToSender = replySender?.optStr("business_name")?.takeIf { it.isNotBlank() }
                ?: replySender?.optStr("username").orEmpty(),
            isEdited = m.optBoolSafe("edited", false),
            isDeleted = m.optBoolSafe("deleted", false),
            rawDate = rawDate
        )
    }

    fun parseMeasurementDto(m: JSONObject): MeasurementProfileDto {
        return MeasurementProfileDto(
            id = m.optIntSafe("id"),
            title = m.optStr("title", "سایز استاندارد"),
            chest = m.optDoubleSafe("chest", 0.0).toFloat(),
            waist = m.optDoubleSafe("waist", 0.0).toFloat(),
            hips = m.optDoubleSafe("hips", 0.0).toFloat(),
            sleeveLength = m.optDoubleSafe("sleeve_length", 0.0).toFloat(),
            shirtLength = m.optDoubleSafe("shirt_length", 0.0).toFloat(),
            pantsLength = m.optDoubleSafe("pants_length", 0.0).toFloat(),
            shoulderWidth = m.optDoubleSafe("shoulder_width", 0.0).toFloat(),
            collar = m.optDoubleSafe("collar", 0.0).toFloat(),
            updatedAtText = AndroidUtilities.formatRelativeTimePersian(m.optStr("updated_at").ifBlank { m.optStr("created_at") })
        )
    }

    fun parseAddressDto(a: JSONObject): UserAddressDto {
        return UserAddressDto(
            id = a.optIntSafe("id"),
            title = a.optStr("title", "آدرس"),
            province = a.optStr("province"),
            city = a.optStr("city"),
            addressText = a.optStr("address"),
            postalCode = a.optStr("postal_code"),
            landline = a.optStr("landline"),
            isDefault = a.optBoolSafe("is_default", false)
        )
    }

    fun parseSupportTicketDto(t: JSONObject): SupportTicketDto {
        // A missing replies array gives an empty list. A non-object entry makes getJSONObject
        // throw and aborts the whole ticket parse.
        val repliesArr = t.optJSONArray("replies") ?: JSONArray()
        val replies = (0 until repliesArr.length()).map { i ->
            val r = repliesArr.getJSONObject(i)
            val authorObj = r.optJSONObject("author")
            SupportTicketReplyDto(
                id = r.optIntSafe("id"),
                authorName = authorObj?.optStr("full_name")?.ifBlank { authorObj.optStr("username") }
                    ?: if (r.optBoolSafe("is_admin")) "پشتیبانی نژوا" else currentDisplayName,
                isAdmin = r.optBoolSafe("is_admin", false),
                content = r.optStr("content"),
                relativeTimeText = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at"))
            )
        }
        return SupportTicketDto(
            id = t.optIntSafe("id"),
            subject = t.optStr("title"),
            message = t.optStr("content"),
            category = t.optStr("category", "general"),
            status = t.optStr("status", "open"),
            timeText = AndroidUtilities.formatRelativeTimePersian(t.optStr("created_at")),
            priority = t.optStr("priority", "medium"),
            replies = replies,
            updatedAt = t.optStr("updated_at")
        )
    }
}
