package com.caltero.app.core

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {

    // ── فید تبلیغات اسپانسری ───────────
    // بدون توکن درخواست می‌شود.
    fun fetchSponsoredAds(onDone: (Result<List<SponsoredAdDto>>) -> Unit) =
        getJson("ads/api/feed/", false) { result ->
            onDone(result.mapCatching { b ->
                if (!b.optBoolean("ok", false)) error(b.optString("error", "failed"))
                // A missing "ads" array counts as an empty feed, not an error; a false "ok" fails
                // the result with the server's error text.
                val arr = b.optJSONArray("ads") ?: return@mapCatching emptyList()
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    SponsoredAdDto(
                        id = o.optInt("id"),
                        adType = o.optString("ad_type", "promoted_post"),
                        title = o.optString("title"),
                        caption = o.optString("caption"),
                        ctaText = o.optString("cta_text").ifBlank { "مشاهده" },
                        imageUrl = o.optString("image_url"),
                        linkUrl = o.optString("link_url"),
                        authorName = o.optString("author_name"),
                        authorAvatar = o.optString("author_avatar"),
                        promotedViews = o.optInt("promoted_views"),
                        viewsDelivered = o.optInt("views_delivered"),
                        sourceCreatedAt = o.optString("source_created_at")
                    )
                }
            })
        }

    // ثبت نمایش تبلیغ‌ها — بهترین‌تلاش؛ لاگین لازم نیست.
    fun recordAdImpressions(ids: List<Int>) {
        // An empty list is never sent, so nothing goes out when no ad was shown.
        if (ids.isEmpty()) return
        postJson("ads/api/impression/",
            JSONObject().put("ids", JSONArray().apply { ids.forEach { put(it) } }),
            false) { }
    }

    // ترویج محتوای خود کاربر (پست یا محصول)؛ post_id و product_id فقط وقتی مثبت باشند فرستاده می‌شوند.
    fun promoteContent(
        adType: String,
        targetViews: Int,
        postId: Int = 0,
        productId: Int = 0,
        title: String,
        caption: String,
        ctaText: String = "مشاهده و سفارش",
        onDone: (Result<JSONObject>) -> Unit
    ) = postJson("ads/api/promote/", JSONObject().apply {
        put("ad_type", adType)
        put("target_views", targetViews)
        put("title", title)
        put("caption", caption)
        put("cta_text", ctaText)
        // An id of zero or less means no target, so the key is left out of the body instead of
        // being sent as 0.
        if (postId > 0) put("post_id", postId)
        if (productId > 0) put("product_id", productId)
    }, onDone = onDone)

    // ── Chat ──────────────────────────────────────────────────────────
    fun fetchChatFull(onDone: (Result<JSONObject>) -> Unit) = getJson("chat/full/", true, onDone)

    /**
     * Either identifier may be given; blank or non-positive ones are omitted, and a username is
     * trimmed and stripped of one leading "@".
     */
    fun openChatRoom(userId: Int = 0, username: String = "", onDone: (Result<DialogDto>) -> Unit) {
        val body = JSONObject()
        if (userId > 0) body.put("user_id", userId)
        if (username.isNotBlank()) body.put("username", username.trim().removePrefix("@"))
        postJson("chat-rooms/open/", body) { result -> onDone(result.mapCatching { b -> parseDialog(b) }) }
    }

    /**
     * Paging is by message id: afterId loads newer messages, beforeId older ones, and a value of
     * zero leaves that bound out; each page asks for 60.
     */
    fun fetchMessages(roomId: Int, afterId: Int = 0, beforeId: Int = 0, onDone: (Result<JSONObject>) -> Unit) {
        val params = buildString {
            append("chat-rooms/$roomId/messages/?page_size=60")
            if (afterId  > 0) append("&after_id=$afterId")
            if (beforeId > 0) append("&before_id=$beforeId")
        }
        getJson(params, true, onDone)
    }

    fun markChatRoomRead(roomId: Int) {
        // Fire-and-forget: it is skipped when signed out or for an invalid room, and the result is
        // ignored.
        if (!isAuthenticated() || roomId <= 0) return
        postJson("chat-rooms/$roomId/mark_read/", JSONObject()) { }
    }

    fun markChatRoomDelivered(roomId: Int) {
        if (!isAuthenticated() || roomId <= 0) return
        postJson("chat-rooms/$roomId/mark_delivered/", JSONObject()) { }
    }

    // حذف گفت‌وگو؛ for_both برای حذف از سمت هر دو طرف.
    fun deleteChatRoom(roomId: Int, forBoth: Boolean = false, onDone: (Result<JSONObject>) -> Unit) =
        postJson("chat-rooms/$roomId/delete_room/", JSONObject().put("for_both", forBoth), onDone = onDone)

    // ── Messages ──────────────────────────────────────────────────
    fun sendChatMessage(roomId: Int, text: String, clientUuid: String = UUID.randomUUID().toString(), replyToId: Int = 0, onDone: (Result<ChatMessageDto>) -> Unit) {
        // The client_uuid defaults to a fresh random value per call; a caller that retries the
        // same message must pass the same value, or each retry gets a new one.
        val body = JSONObject().put("chat_room", roomId).put("text", text).put("client_uuid", clientUuid)
        if (replyToId > 0) body.put("reply_to", replyToId)
        postJson("messages/", body) { result -> onDone(result.mapCatching { parseChatMessage(it) }) }
    }

    /**
     * The caption goes in the "text" field, so a media message with an empty caption still sends
     * the field, only empty.
     */
    fun sendChatMedia(roomId: Int, file: AndroidUtilities.PickedFileData, caption: String = "", clientUuid: String = UUID.randomUUID().toString(), replyToId: Int = 0, onDone: (Result<ChatMessageDto>) -> Unit) {
        val fields = mutableMapOf("chat_room" to roomId.toString(), "text" to caption, "client_uuid" to clientUuid)
        if (replyToId > 0) fields["reply_to"] = replyToId.toString()
        postMultipart(
            "messages/",
            fields,
            listOf(MultipartFilePart("file", file.fileName, file.mimeType, file.bytes)),
            onDone = { result -> onDone(result.mapCatching { parseChatMessage(it) }) }
        )
    }

    fun editChatMessage(messageId: Int, newText: String, onDone: (Result<ChatMessageDto>) -> Unit) =
        patchJson("messages/$messageId/", JSONObject().put("text", newText)) { result -> onDone(result.mapCatching { parseChatMessage(it) }) }

    fun deleteChatMessage(messageId: Int, forEveryone: Boolean = false, onDone: (Result<JSONObject>) -> Unit) {
        // Deleting for everyone is a POST to a separate action; otherwise a plain DELETE on the
        // message removes it only for this user.
        if (forEveryone) {
            postJson("messages/$messageId/delete_for_everyone/", JSONObject(), onDone = onDone)
        } else {
            deleteJson("messages/$messageId/", onDone = onDone)
        }
    }

    // ── WebSocket listeners ────────────────

    internal val wsListeners = CopyOnWriteArrayList<(JSONObject) -> Unit>()

    /**
     * The list is copy-on-write so listeners can be added or removed while another thread is
     * iterating it to dispatch a socket event.
     */
    fun addWsListener(l: (JSONObject) -> Unit) { wsListeners.add(l) }
    fun removeWsListener(l: (JSONObject) -> Unit) { wsListeners.remove(l) }

    /**
     * Despite the name this goes through the HTTP message endpoint, and its result is discarded.
     */
    fun sendWsChatMessage(roomId: Int, text: String, clientUuid: String) {
        sendChatMessage(roomId, text, clientUuid, onDone = {})
    }

    // ── Notifications ─────────────────────────────────────────────────
    fun fetchNotifications(kind: String = "all", onDone: (Result<JSONObject>) -> Unit) =
        getJson(if (kind == "all") "notifications/full/" else "notifications/full/?kind=$kind", true, onDone)

    // علامت‌زدن همهٔ اعلان‌ها به‌عنوان خوانده‌شده.
    fun markAllNotificationsRead(onDone: (Result<JSONObject>) -> Unit = {}) =
        postJson("notifications/full/", JSONObject(), onDone = onDone)

    // ── Wallet ────────────────────────────────────────────────────────
    fun fetchWalletSummary(onDone: (Result<JSONObject>) -> Unit) = getJson("wallet/summary/", true, onDone)

    /**
     * The amount is in rial; "mobile" is always sent as true.
     */
    fun requestWalletTopup(amountRial: Long, onDone: (Result<JSONObject>) -> Unit) =
        postJson("wallet-transactions/charge/", JSONObject().put("amount", amountRial).put("mobile", true), onDone = onDone)

    fun requestWalletTransfer(
        amountRial: Long,
        holderName: String,
        cardNumber: String,
        sheba: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("amount", amountRial)
            .put("holder_name", holderName.trim())
            .put("card_number", cardNumber.trim())
            .put("sheba", sheba.trim())
        postJson("wallet-transactions/withdraw/", body, onDone = onDone)
    }

    // ورودی با پیشوند IR => شبا، در غیر این صورت شماره کارت.
    fun requestWalletTransfer(amountRial: Long, cardOrSheba: String, onDone: (Result<JSONObject>) -> Unit) {
        // Upper-casing first means a lower-case "ir" prefix is still read as a sheba, and the
        // sheba or card number is sent in upper case after the whole input is trimmed.
        val raw = cardOrSheba.trim().uppercase()
        val isSheba = raw.startsWith("IR")
        // No holder name is asked for here, so the display name is sent, or the username when the
        // display name is blank.
        val fallbackName = getCurrentDisplayName().ifBlank { getCurrentUsername() }
        requestWalletTransfer(
            amountRial = amountRial,
            holderName = fallbackName,
            cardNumber = if (isSheba) "" else raw,
            sheba = if (isSheba) raw else "",
            onDone = onDone
        )
    }

    /**
     * The role is added as "as" only when it is given; tab and role are not URL-encoded.
     */
    fun fetchWorkbench(tab: String, roleAs: String = "", onDone: (Result<JSONObject>) -> Unit) {
        val params = buildString {
            append("workbench/?tab=$tab")
            if (roleAs.isNotBlank()) append("&as=$roleAs")
        }
        getJson(params, true, onDone)
    }

    fun fetchTailorDashboard(onDone: (Result<JSONObject>) -> Unit) =
        getJson("tailor/dashboard/", true, onDone)

    // Open requisitions marketplace — category/city filters
    fun fetchOpenRequisitions(category: String = "", city: String = "", onDone: (Result<JSONObject>) -> Unit) {
        val params = buildString {
            append("orders/open_orders/?")
            // The literal "همه" acts as a no-filter category, so it is dropped just like a blank
            // value; both values are URL-encoded because they may hold non-ASCII text.
            if (category.isNotBlank() && category != "همه") append("category=${encodeUrlParam(category)}&")
            if (city.isNotBlank()) append("city=${encodeUrlParam(city)}&")
        }
        // Each filter adds a trailing "&", so the query can end in "?" or "&"; trimming both gives
        // "orders/open_orders/" with no filters and "orders/open_orders/?city=x" with one.
        getJson(params.trimEnd('?', '&'), false, onDone)   // public list — no auth required
    }

    // Full order detail
    fun fetchOrderDetail(orderId: Int, onDone: (Result<OrderDetailDto>) -> Unit) =
        getJson("orders/$orderId/", true) { result -> onDone(result.mapCatching { b -> parseOrderDetail(b) }) }

    // Create an order (multipart, with optional images)
    fun createLegacyOrder(
        title: String,
        clothingType: String,
        description: String,
        budgetRial: Long,
        targetTailorId: Int = 0,
        addressId: Int = 0,
        city: String = "",
        province: String = "",
        measurementsJson: String = "{}",
        images: List<AndroidUtilities.PickedFileData> = emptyList(),
        onDone: (Result<OrderDto>) -> Unit
    ) {
        val fields = mutableMapOf(
            "title"        to title.trim(),
            "clothing_type" to clothingType.trim(),
            "description"  to description.trim(),
            "budget"       to budgetRial.toString(),
            "measurements" to measurementsJson
        )
        // As with other optional ids, zero means unset and the field is omitted; city and province
        // are sent only when not blank.
        if (targetTailorId > 0) fields["tailor"] = targetTailorId.toString()
        if (addressId      > 0) fields["address"] = addressId.toString()
        if (city.isNotBlank()) fields["city"] = city.trim()
        if (province.isNotBlank()) fields["province"] = province.trim()

        // Every image is sent under the same "images" part name, one part per file; with no
        // images, only the text fields go out.
        val fileParts = images.map { f ->
            MultipartFilePart("images", f.fileName, f.mimeType, f.bytes)
        }
        postMultipart("orders/", fields, fileParts, onDone = { result -> onDone(result.mapCatching { parseOrder(it) }) })
    }

    fun volunteerForOrder(
        orderId: Int,
        priceRial: Long,
        days: Int,
        message: String,
        onDone: (Result<JSONObject>) -> Unit
    ) = postJson(
        "orders/$orderId/volunteer/",
        JSONObject().put("price", priceRial).put("days", days).put("message", message.trim()),
        onDone = onDone
    )

}
