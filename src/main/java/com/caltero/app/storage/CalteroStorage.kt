/*
 * Keeps the app's local data (feed, stories, orders, store orders, products, chats, notifications,
 * cart, measurements, tickets and preferences) in two layers: @Volatile in-memory lists that
 * callers read directly, and a SQLite database behind them. Most mutating methods first swap in a
 * new in-memory list and call notifyObservers, then queue the matching SQLite write on a
 * single-thread executor, so disk writes run one at a time in the order they were queued. init
 * must run before any other call, because it creates the database helper and fills every cache
 * synchronously through reloadMemorySnapshotSync. Actions meant for the server are stored as
 * sync_outbox rows through enqueueOutbox, and a caller drains them with popOutboxBatch and
 * removeOutboxItem.
 */
package com.caltero.app.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AppPreferencesDto
import com.caltero.app.core.CartItemDto
import com.caltero.app.core.ChatMessageDto
import com.caltero.app.core.DialogDto
import com.caltero.app.core.MeasurementProfileDto
import com.caltero.app.core.NotificationDto
import com.caltero.app.core.OrderDto
import com.caltero.app.core.PostDto
import com.caltero.app.core.PostMediaDto
import com.caltero.app.core.ProductDto
import com.caltero.app.core.ProfileDetailDto
import com.caltero.app.core.StoreOrderDto
import com.caltero.app.core.StoryDto
import com.caltero.app.core.SupportTicketDto
import com.caltero.app.core.UserDto
import com.caltero.app.core.WalletSummaryDto
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object CalteroStorage {
    /**
     * Set only by init. Any use before init throws UninitializedPropertyAccessException, except
     * inside getKvSync, whose runCatching turns that into null.
     */
    private lateinit var dbHelper: CalteroDbHelper

    /**
     * One worker thread, so queued writes never overlap and reach disk in call order. A
     * replace-style save followed by a merge save is written in that same order. popOutboxBatch
     * also reads through this queue, so it sees every write queued before it.
     */
    private val dbExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Listeners take no arguments; after any change they must re-read the caches they care about.
     * CopyOnWriteArrayList lets a listener add or remove observers while notifyObservers is
     * iterating, and that loop keeps working over the list as it was when iteration began.
     */
    internal val observers = CopyOnWriteArrayList<() -> Unit>()

    /**
     * applicationContext is used so the helper keeps no reference to the caller's Activity or
     * Service. The reload runs on the calling thread and blocks it while every table is read; it
     * does not notify observers.
     */
    fun init(context: Context) {
        dbHelper = CalteroDbHelper(context.applicationContext)
        reloadMemorySnapshotSync()
    }

    fun addObserver(listener: () -> Unit) { observers.add(listener) }
    fun removeObserver(listener: () -> Unit) { observers.remove(listener) }
    /**
     * The loop is handed to AndroidUtilities.runOnUIThread, so listeners run there and not on the
     * thread that changed the cache. They may therefore run after later cache swaps and should
     * read current values rather than assume which change fired them.
     */
    private fun notifyObservers() { AndroidUtilities.runOnUIThread { observers.forEach { it() } } }

    @Volatile var postsCache: List<PostDto> = emptyList(); private set
    @Volatile var storiesCache: List<StoryDto> = emptyList(); private set
    @Volatile var ordersCache: List<OrderDto> = emptyList(); private set
    @Volatile var storeOrdersCache: List<StoreOrderDto> = emptyList(); private set
    @Volatile var productsCache: List<ProductDto> = emptyList(); private set
    @Volatile var dialogsCache: List<DialogDto> = emptyList(); private set
    @Volatile var notificationsCache: List<NotificationDto> = emptyList(); private set
    @Volatile var measurementProfilesCache: List<MeasurementProfileDto> = emptyList(); private set
    @Volatile var supportTicketsCache: List<SupportTicketDto> = emptyList(); private set
    @Volatile var cartCache: List<CartItemDto> = emptyList(); private set
    /**
     * Default summary of zero balances and no entries until saveWalletSummary runs;
     * reloadMemorySnapshotSync does not change it.
     */
    @Volatile var walletSummaryCache: WalletSummaryDto = WalletSummaryDto(0L, 0L, 0L, emptyList()); private set
    @Volatile var preferencesCache: AppPreferencesDto = AppPreferencesDto(); private set

    /**
     * Publicly settable. The unread getters take the maxOf these and the local counts, and
     * saveDialogs, saveNotifications, markDialogRead and markAllNotificationsRead overwrite them
     * from the local caches.
     */
    @Volatile var serverUnreadMessagesCount: Int = 0
    @Volatile var serverUnreadNotificationsCount: Int = 0
    @Volatile var serverUnreadOrdersCount: Int = 0

    /**
     * Room id to that room's messages. Unlike the caches, these lists are mutated in place, so
     * every access synchronizes on the map itself.
     */
    private val messagesByRoom = mutableMapOf<Int, MutableList<ChatMessageDto>>()
    /**
     * Keys are trimmed, stripped of a leading "@" and lowercased with Locale.ROOT. Every read and
     * write must normalise the same way, or lookups miss.
     */
    private val profileDetailsByUsername = mutableMapOf<String, ProfileDetailDto>()

    // Feed
    fun getPosts(category: String = "همه"): List<PostDto> {
        // The default category or a blank one returns the whole cache. Otherwise a post matches if
        // its category or caption contains the text, ignoring case, or if its caption contains the
        // text once spaces and U+200C are stripped from both. Example: category "ab c" becomes
        // "abc" and matches a caption "xabcx", even though "ab c" itself is absent.
        return if (category == "همه" || category.isBlank()) {
            postsCache
        } else {
            val compactCat = category.replace(" ", "").replace("\u200C", "")
            postsCache.filter {
                it.category.contains(category, ignoreCase = true) ||
                it.caption.contains(category, ignoreCase = true) ||
                it.caption.replace(" ", "").replace("\u200C", "").contains(compactCat, ignoreCase = true)
            }
        }
    }

    /**
     * Searches only the cached posts, so at most the 120 loaded by a reload plus those saved
     * since.
     */
    fun getSavedPosts(): List<PostDto> = postsCache.filter { it.isSaved }

    fun getOrdersByRole(role: String, statusFilter: String = "all"): List<OrderDto> {
        // The four known roles filter exactly. Any other value, such as "all", keeps every cached
        // order.
        val roleFiltered = when (role) {
            "customer", "tailor", "open_requisition", "archived_requisition" -> ordersCache.filter { it.role == role }
            else -> ordersCache
        }
        // "pending" and "in_progress" give the same result: every status except completed and
        // cancelled, so a "shipped" order appears under both. Any other filter value returns the
        // role-filtered list unchanged.
        return when (statusFilter) {
            "pending", "in_progress" -> roleFiltered.filter { it.status !in listOf("completed", "cancelled") }
            "completed" -> roleFiltered.filter { it.status == "completed" }
            else -> roleFiltered
        }
    }

    /**
     * These lookups scan only the caches. An id stored on disk but outside the rows a reload
     * loaded returns null.
     */
    fun getOrderById(id: Int): OrderDto? = ordersCache.find { it.id == id }
    fun getProductById(id: Int): ProductDto? = productsCache.find { it.id == id }
    fun getMessagesForRoom(roomId: Int): List<ChatMessageDto> = synchronized(messagesByRoom) { messagesByRoom[roomId]?.toList().orEmpty() }
    /**
     * Counts only positive ids, so pending messages (negative ids) and id 0 never win. It returns
     * 0 when no server message is cached. Example: ids 7, -300 and 12 give 12.
     */
    fun getMaxMessageId(): Int {
        synchronized(messagesByRoom) {
            var maxId = 0
            messagesByRoom.values.forEach { list ->
                list.forEach { msg -> if (msg.id in 1..Int.MAX_VALUE && msg.id > maxId) maxId = msg.id }
            }
            return maxId
        }
    }

    fun getProfileDetailCached(username: String): ProfileDetailDto? {
        // Same normalisation as saveProfileDetailJson: " @Ali " becomes "ali".
        val clean = username.trim().removePrefix("@").lowercase(Locale.ROOT)
        synchronized(profileDetailsByUsername) { return profileDetailsByUsername[clean] } }

    /**
     * Resolves in order: a cached profile detail; then, for the signed-in user, a UserDto built
     * from ApiClient session fields plus local counts; otherwise a best-effort user pieced
     * together from cached posts, dialogs and orders. It never returns null.
     */
    fun getProfileByUsername(username: String): UserDto {
        val clean = username.trim().removePrefix("@")
        getProfileDetailCached(clean)?.let { return it.user }

        // isNotBlank stops a blank username from matching a blank session username and returning
        // the current user.
        if (clean.equals(ApiClient.currentUsername, ignoreCase = true) && clean.isNotBlank()) {
            return UserDto(
                id = ApiClient.currentUserId, username = ApiClient.currentUsername, businessName = ApiClient.currentDisplayName,
                phoneNumber = ApiClient.currentPhone, avatarUrl = ApiClient.currentAvatar, bio = ApiClient.currentBio,
                city = ApiClient.currentCity, province = ApiClient.currentProvince,
                isVerified = ApiClient.isTailorVerified || ApiClient.isSellerVerified,
                isTailorVerified = ApiClient.isTailorVerified, isSellerVerified = ApiClient.isSellerVerified,
                isPremium = ApiClient.isPremiumUser, walletBalance = walletSummaryCache.balanceRial, totalPosts = postsCache.count { it.authorUsername.equals(clean, true) },
                totalProducts = productsCache.count { it.sellerUsername.equals(clean, true) }, twoFactorEnabled = ApiClient.twoFactorEnabled
            )
        }

        // Each search takes the first match in its cache's current order, and a username with no
        // match anywhere gives three nulls.
        val recPost = postsCache.find { it.authorUsername.equals(clean, true) }
        val recDialog = dialogsCache.find { it.otherUsername.equals(clean, true) }
        val recOrder = ordersCache.find { it.counterpartyUsername.equals(clean, true) }

        // Each field falls back from post to dialog to order. City comes only from a post. With no
        // match the id is 0 and businessName is the username itself. Post and product totals count
        // cached items only.
        return UserDto(
            id = recPost?.authorId ?: recDialog?.otherId ?: recOrder?.counterpartyId ?: 0,
            username = clean,
            businessName = recPost?.authorName ?: recDialog?.otherFullName ?: recOrder?.counterpartyName ?: clean,
            avatarUrl = recPost?.authorAvatar ?: recDialog?.otherAvatar ?: recOrder?.counterpartyAvatar ?: "",
            city = recPost?.location ?: "",
            isVerified = recPost?.authorVerified ?: recDialog?.isVerified ?: recOrder?.counterpartyVerified ?: false,
            isFollowing = recPost?.isAuthorFollowing ?: false, isOnline = recDialog?.isOnline ?: false,
            lastSeenLabel = recDialog?.lastSeenLabel ?: "", totalPosts = postsCache.count { it.authorUsername.equals(clean, true) },
            totalProducts = productsCache.count { it.sellerUsername.equals(clean, true) }
        )
    }

    fun getUnreadWorkspaceBadgeCount(): Int {
        // Counts customer or tailor orders whose status is in the listed set. maxOf keeps the
        // badge at least as high as either source: server 2 and local 5 show 5.
        val localCount = ordersCache.count { it.role in listOf("customer", "tailor") && it.status in listOf("pending", "waiting_tailor", "agreement", "shipped", "revision") }
        return maxOf(serverUnreadOrdersCount, localCount)
    }

    /**
     * maxOf of local unread and the server value: 3 unread cached with a server count of 7 shows
     * 7.
     */
    fun getUnreadNotificationsCount(): Int = maxOf(notificationsCache.count { !it.isRead }, serverUnreadNotificationsCount)

    /**
     * Sums unread across cached dialogs: rooms with 3 and 1 unread give 4, so a server count of 6
     * shows 6.
     */
    fun getUnreadMessagesCount(): Int = maxOf(dialogsCache.sumOf { it.unreadCount }, serverUnreadMessagesCount)

    /**
     * An empty cart gives 0 for both totals. The money total is the sum of each item's
     * lineTotalRial, and the count is the sum of quantities, not the number of lines.
     */
    fun getCartTotalRial(): Long = cartCache.sumOf { it.lineTotalRial }
    fun getCartTotalCount(): Int = cartCache.sumOf { it.quantity }

    // Save methods merge into the cache by id unless replace is set
    fun savePosts(posts: List<PostDto>, replace: Boolean = false) {
        // Merge mode keys the current cache by id, lets incoming posts overwrite matching ids and
        // sorts the result by id, newest first. Example: cache 5, 3 plus incoming 3', 8 gives 8,
        // 5, 3'. With replace the incoming list is used as given, unsorted.
        val merged = if (replace) posts else {
            val map = postsCache.associateBy { it.id }.toMutableMap()
            posts.forEach { map[it.id] = it }
            map.values.sortedByDescending { it.id }
        }
        postsCache = merged; notifyObservers()
        // The disk write rewrites every merged post, not just the incoming ones, in one
        // transaction. With replace the table is emptied first, so posts missing from the new list
        // leave disk too. If an insert throws, endTransaction in finally runs without
        // setTransactionSuccessful and the whole batch rolls back.
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            try { if (replace) db.delete("posts", null, null); merged.forEach { insertPost(db, it) }; db.setTransactionSuccessful() } finally { db.endTransaction() }
        }
    }

    fun saveStories(stories: List<StoryDto>) {
        // Always a full replacement: there is no merge mode, and the table is cleared before the
        // new stories are written.
        storiesCache = stories; notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            try { db.delete("stories", null, null); stories.forEach { story ->
                val json = JSONObject().put("id", story.id).put("author_id", story.authorId).put("author_username", story.authorUsername)
                    .put("author_name", story.authorName).put("author_avatar", story.authorAvatar ?: "").put("author_verified", story.authorVerified).put("media_url", story.mediaUrl)
                    .put("video_url", story.videoUrl).put("is_video", story.isVideo).put("caption", story.caption)
                    .put("created_at", story.createdAt).put("expires_at", story.expiresAt).put("viewers_count", story.viewersCount)
                    .put("is_viewed", story.isViewed).put("accepts_similar_orders", story.acceptsSimilarOrders)
                // The JSON row is the only stored form of a story; reloadMemorySnapshotSync
                // rebuilds StoryDto from exactly these keys.
                db.insertWithOnConflict("stories", null, ContentValues().apply { put("id", story.id); put("json_payload", json.toString()) }, SQLiteDatabase.CONFLICT_REPLACE)
            }; db.setTransactionSuccessful() } finally { db.endTransaction() }
        }
    }

    fun markStoryViewedLocal(storyId: Int) {
        storiesCache = storiesCache.map { if (it.id == storyId) it.copy(isViewed = true) else it }
        notifyObservers()
    }

    /**
     * Parsed once for the cache, but the raw server JSON is what is stored, so a reload re-parses
     * it through the same ApiClient parser. updated_at in milliseconds lets the reload keep the 80
     * newest profiles.
     */
    fun saveProfileDetailJson(username: String, rawJson: JSONObject) {
        val clean = username.trim().removePrefix("@").lowercase(Locale.ROOT)
        val dto = ApiClient.parseProfileDetailDto(rawJson)
        synchronized(profileDetailsByUsername) { profileDetailsByUsername[clean] = dto }
        notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase
            db.insertWithOnConflict("profiles", null, ContentValues().apply { put("username", clean); put("user_id", dto.user.id); put("json_payload", rawJson.toString()); put("updated_at", System.currentTimeMillis()) }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    fun saveOrders(orders: List<OrderDto>, replace: Boolean = false) {
        // Same merge-by-id and newest-first rule as savePosts, applied to orders.
        val merged = if (replace) orders else {
            val map = ordersCache.associateBy { it.id }.toMutableMap()
            orders.forEach { map[it.id] = it }
            map.values.sortedByDescending { it.id }
        }
        ordersCache = merged; notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            // Like savePosts, every merged order is rewritten in one transaction, and replace
            // clears the table first.
            try { if (replace) db.delete("orders", null, null); merged.forEach { insertOrder(db, it) }; db.setTransactionSuccessful() } finally { db.endTransaction() }
        }
    }

    fun saveStoreOrders(storeOrders: List<StoreOrderDto>, replaceRole: String? = null) {
        // With no replaceRole, incoming orders merge by id. With a role, cached orders of that
        // role are dropped, the incoming list is appended and associateBy keeps the later,
        // incoming entry for a repeated id. Example: cache 1 (buyer) and 2 (seller) with
        // replaceRole "seller" and incoming 3 gives 3, 1.
        val merged = if (replaceRole == null) {
            val map = storeOrdersCache.associateBy { it.id }.toMutableMap()
            storeOrders.forEach { map[it.id] = it }
            map.values.sortedByDescending { it.id }
        } else {
            val filtered = storeOrdersCache.filter { it.role != replaceRole }
            (filtered + storeOrders).associateBy { it.id }.values.sortedByDescending { it.id }
        }
        storeOrdersCache = merged; notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            try {
                // Merge mode clears the whole table and rewrites all merged rows. Role mode
                // deletes only that role's rows and then rewrites every merged row;
                // CONFLICT_REPLACE overwrites rows of other roles that share an id.
                if (replaceRole == null) db.delete("store_orders", null, null)
                else db.delete("store_orders", "role=?", arrayOf(replaceRole))
                merged.forEach { so ->
                    val json = serializeStoreOrder(so)
                    db.insertWithOnConflict("store_orders", null, ContentValues().apply {
                        // updated_at is stored as the text of the current millisecond time.
                        put("id", so.id); put("role", so.role); put("json_payload", json.toString()); put("updated_at", System.currentTimeMillis().toString())
                    }, SQLiteDatabase.CONFLICT_REPLACE)
                }
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
        }
    }

    fun saveProducts(products: List<ProductDto>, replace: Boolean = false) {
        // Same merge-by-id, newest-first rule as savePosts.
        val merged = if (replace) products else {
            val map = productsCache.associateBy { it.id }.toMutableMap()
            products.forEach { map[it.id] = it }
            map.values.sortedByDescending { it.id }
        }
        productsCache = merged; notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            try { if (replace) db.delete("products", null, null); merged.forEach { insertProduct(db, it) }; db.setTransactionSuccessful() } finally { db.endTransaction() }
        }
    }

    fun removeProduct(productId: Int) {
        // The cache drops the product at once, while the row is deleted later on the executor. An
        // id not in the cache is a no-op in memory.
        productsCache = productsCache.filter { it.id != productId }; notifyObservers()
        dbExecutor.execute { dbHelper.writableDatabase.delete("products", "id=?", arrayOf(productId.toString())) }
    }

    fun saveDialogs(dialogs: List<DialogDto>, replace: Boolean = false) {
        // Keyed by roomId rather than id, and the merged list is sorted by roomId, newest first. A
        // reload instead orders dialogs by updated_at.
        val merged = if (replace) dialogs else {
            val map = dialogsCache.associateBy { it.roomId }.toMutableMap()
            dialogs.forEach { map[it.roomId] = it }
            map.values.sortedByDescending { it.roomId }
        }
        // The server unread count is overwritten with the local sum, so after this save both
        // sources agree.
        dialogsCache = merged; serverUnreadMessagesCount = merged.sumOf { it.unreadCount }; notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            try { if (replace) db.delete("dialogs", null, null); merged.forEach { insertDialog(db, it) }; db.setTransactionSuccessful() } finally { db.endTransaction() }
        }
    }

    fun saveMessages(messages: List<ChatMessageDto>) {
        // An empty list returns before any notify or disk work.
        if (messages.isEmpty()) return
        synchronized(messagesByRoom) {
            val groupedNew = messages.groupBy { it.roomId }
            groupedNew.forEach { (roomId, newOnes) ->
                val existing = messagesByRoom.getOrPut(roomId) { mutableListOf() }
                newOnes.forEach { msg ->
                    // Match a stored message by server id first, then by the client uuid of a pending one
                    var idx = existing.indexOfFirst { it.id > 0 && msg.id > 0 && it.id == msg.id }
                    if (idx < 0) idx = existing.indexOfFirst { !msg.clientUuid.isNullOrBlank() && it.clientUuid == msg.clientUuid }
                    // A match is overwritten in place; otherwise the message is appended, and the
                    // sort below fixes its position.
                    if (idx >= 0) existing[idx] = msg else existing.add(msg)
                }
                // Sorting puts server messages first by id, then pending messages with negative ids
                // in the order they were sent.
                if (existing.size > 1) existing.sortWith(compareBy<ChatMessageDto>({ it.id < 0 }, { kotlin.math.abs(it.id) }))
            }
        }
        notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            // For a message with a client uuid, any pending row (negative id) carrying that uuid
            // is deleted before the insert. A server copy with a positive id then replaces the
            // pending row on disk instead of sitting beside it. The insert itself replaces by id.
            try { messages.forEach { if (!it.clientUuid.isNullOrBlank()) db.delete("messages", "client_uuid=? AND id < 0", arrayOf(it.clientUuid)); insertMessage(db, it) }; db.setTransactionSuccessful() } finally { db.endTransaction() }
        }
    }

    fun removeMessageLocal(roomId: Int, messageId: Int) {
        // Removes by id only within the given room in memory, but the disk delete matches the id
        // across all rooms.
        synchronized(messagesByRoom) { messagesByRoom[roomId]?.removeAll { it.id == messageId } }
        notifyObservers()
        dbExecutor.execute { dbHelper.writableDatabase.delete("messages", "id=?", arrayOf(messageId.toString())) }
    }

    fun removeDialogLocal(roomId: Int) {
        // Drops the dialog and every cached message of the room in memory. The two disk deletes
        // below are not wrapped in a transaction.
        dialogsCache = dialogsCache.filter { it.roomId != roomId }
        synchronized(messagesByRoom) { messagesByRoom.remove(roomId) }
        notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase
            db.delete("dialogs", "room_id=?", arrayOf(roomId.toString()))
            db.delete("messages", "room_id=?", arrayOf(roomId.toString()))
        }
    }

    fun saveNotifications(notifs: List<NotificationDto>, replace: Boolean = false) {
        // Same merge-by-id rule. The server unread count is then reset to the number of unread
        // notifications held locally.
        val merged = if (replace) notifs else {
            val map = notificationsCache.associateBy { it.id }.toMutableMap()
            notifs.forEach { map[it.id] = it }
            map.values.sortedByDescending { it.id }
        }
        notificationsCache = merged; serverUnreadNotificationsCount = merged.count { !it.isRead }; notifyObservers()
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            try { if (replace) db.delete("notifications", null, null); merged.forEach { insertNotification(db, it) }; db.setTransactionSuccessful() } finally { db.endTransaction() }
        }
    }

    fun addToCart(product: ProductDto, quantity: Int = 1) {
        // An existing line for the product is removed and re-added at the end of the list with the
        // combined quantity.
        val existing = cartCache.find { it.product.id == product.id }
        // Quantity is capped at stock, but never below 1, so a stock of 0 still allows one.
        // Example: 2 in cart plus 3 with stock 4 gives 4.
        val targetQty = minOf((existing?.quantity ?: 0) + quantity, product.stock.coerceAtLeast(1))
        val newList = cartCache.filter { it.product.id != product.id } + CartItemDto(product, targetQty)
        cartCache = newList; notifyObservers()
        persistCart(newList)
    }

    fun updateCartQuantity(productId: Int, quantity: Int) {
        // A quantity of 0 or less removes the line. Otherwise it is capped as in addToCart. An id
        // not in the cart changes nothing.
        val newList = if (quantity <= 0) cartCache.filter { it.product.id != productId }
        else cartCache.map { if (it.product.id == productId) it.copy(quantity = minOf(quantity, it.product.stock.coerceAtLeast(1))) else it }
        cartCache = newList; notifyObservers()
        persistCart(newList)
    }

    fun clearCart() {
        cartCache = emptyList(); notifyObservers()
        persistCart(emptyList())
    }

    /**
     * Each call rewrites the whole table from the given snapshot. Because writes run in order, the
     * last queued snapshot is what stays on disk. The product is stored as JSON, and reload passes
     * it to ApiClient.parseProductDto.
     */
    private fun persistCart(items: List<CartItemDto>) {
        dbExecutor.execute {
            val db = dbHelper.writableDatabase; db.beginTransaction()
            try { db.delete("cart_items", null, null); items.forEach { item ->
                val pj = JSONObject().put("id", item.product.id).put("seller_username", item.product.sellerUsername).put("seller_name", item.product.sellerName).put("title", item.product.title)
                    .put("description", item.product.description).put("price", item.product.price).put("category", item.product.category).put("image_url", item.product.imageUrl)
                    .put("stock", item.product.stock).put("sales_count", item.product.salesCount).put("is_active", item.product.isActive)
                db.insertWithOnConflict("cart_items", null, ContentValues().apply { put("product_id", item.product.id); put("quantity", item.quantity); put("product_json", pj.toString()) }, SQLiteDatabase.CONFLICT_REPLACE)
            }; db.setTransactionSuccessful() } finally { db.endTransaction() }
        }
    }

    fun saveWalletSummary(summary: WalletSummaryDto, rawJson: JSONObject? = null) {
        // The cache always updates. Disk is written only when rawJson is given, and then as that
        // raw JSON under the wallet_summary key.
        walletSummaryCache = summary; notifyObservers()
        rawJson?.toString()?.let { saveKv("wallet_summary", it) }
    }

    fun saveAppPreferences(prefs: AppPreferencesDto) {
        preferencesCache = prefs; notifyObservers()
        // Stored as JSON under app_preferences; reloadMemorySnapshotSync reads it back through
        // AppPreferencesDto.fromJson.
        val json = JSONObject().put("notifications_orders", prefs.notificationsOrders).put("notifications_chat", prefs.notificationsChat).put("notifications_bids", prefs.notificationsBids)
            .put("haptic_feedback", prefs.hapticFeedback).put("sound_enabled", prefs.soundEnabled).put("autoplay_videos", prefs.autoplayVideos).put("save_to_gallery", prefs.saveToGallery)
            .put("chat_font_size", prefs.chatFontSize).put("language", prefs.language).put("calendar_type", prefs.calendarType).put("tailor_accepting_orders", prefs.tailorAcceptingOrders)
            .put("tailor_avg_lead_days", prefs.tailorAvgLeadDays).put("tailor_deposit_percent", prefs.tailorDepositPercent).put("privacy_last_seen", prefs.privacyLastSeen).put("privacy_phone", prefs.privacyPhone)
        saveKv("app_preferences", json.toString())
    }

    fun saveKv(key: String, value: String) {
        // An upsert by key: a later value for the same key replaces the earlier row.
        dbExecutor.execute { dbHelper.writableDatabase.insertWithOnConflict("kv_store", null, ContentValues().apply { put("k", key); put("v", value) }, SQLiteDatabase.CONFLICT_REPLACE) }
    }

    fun getKvSync(key: String): String? {
        // Reads on the caller's thread, not through the executor, so a saveKv still queued may not
        // be visible yet. Any exception, a missing table included, yields null.
        return runCatching { dbHelper.readableDatabase.rawQuery("SELECT v FROM kv_store WHERE k=?", arrayOf(key)).use { if (it.moveToFirst()) it.getString(0) else null } }.getOrNull()
    }

    fun togglePostLike(postId: Int) {
        // A post not in the cache is ignored, with no disk write and no outbox entry.
        val p = postsCache.find { it.id == postId } ?: return
        // The count never goes below 0: unliking a post that shows 0 likes leaves 0.
        val nowLiked = !p.isLiked; val nextCount = if (nowLiked) p.likesCount + 1 else maxOf(0, p.likesCount - 1)
        val newList = postsCache.map { if (it.id == postId) it.copy(isLiked = nowLiked, likesCount = nextCount) else it }
        postsCache = newList; notifyObservers()
        // Only the two like columns are updated, and only if the row already exists.
        dbExecutor.execute { dbHelper.writableDatabase.update("posts", ContentValues().apply { put("is_liked", if (nowLiked) 1 else 0); put("likes_count", nextCount) }, "id=?", arrayOf(postId.toString())) }
        // The endpoint comes from the state before the toggle: a post that was liked sends
        // "unlike". When not authenticated the change stays local.
        if (ApiClient.isAuthenticated()) enqueueOutbox("POST", "posts/${postId}/${if (p.isLiked) "unlike" else "like"}/", "{}")
    }

    fun togglePostSave(postId: Int) {
        // Mirrors togglePostLike for the saved flag and the saves count.
        val p = postsCache.find { it.id == postId } ?: return
        val nowSaved = !p.isSaved; val nextCount = if (nowSaved) p.savesCount + 1 else maxOf(0, p.savesCount - 1)
        val newList = postsCache.map { if (it.id == postId) it.copy(isSaved = nowSaved, savesCount = nextCount) else it }
        postsCache = newList; notifyObservers()
        dbExecutor.execute { dbHelper.writableDatabase.update("posts", ContentValues().apply { put("is_saved", if (nowSaved) 1 else 0); put("saves_count", nextCount) }, "id=?", arrayOf(postId.toString())) }
        // Like the like toggle, the endpoint follows the old state, and the request is queued only
        // when authenticated.
        if (ApiClient.isAuthenticated()) enqueueOutbox("POST", "posts/${postId}/${if (p.isSaved) "unsave" else "save"}/", "{}")
    }

    fun toggleFollowAuthor(username: String) {
        val clean = username.trim().removePrefix("@")
        // A blank name, including one that was only "@", does nothing.
        if (clean.isBlank()) return

        // Every cached post by this author has its own flag flipped, so posts that disagree stay
        // disagreeing. No disk write is queued for these changes.
        postsCache = postsCache.map { if (it.authorUsername.equals(clean, true)) it.copy(isAuthorFollowing = !it.isAuthorFollowing) else it }

        synchronized(profileDetailsByUsername) {
            profileDetailsByUsername[clean.lowercase(Locale.ROOT)]?.let { cur ->
                val nowFollowing = !cur.isFollowing
                // Followers move by one and never go below 0. Only a profile already cached is
                // updated; otherwise only the posts change.
                val nextFollowers = if (nowFollowing) cur.statsFollowers + 1 else maxOf(0, cur.statsFollowers - 1)
                profileDetailsByUsername[clean.lowercase(Locale.ROOT)] = cur.copy(
                    user = cur.user.copy(followersCount = nextFollowers, isFollowing = nowFollowing),
                    isFollowing = nowFollowing, statsFollowers = nextFollowers
                )
            }
        }
        notifyObservers()

        // The endpoint uses the trimmed name in its original case, not the lowercased cache key.
        if (ApiClient.isAuthenticated()) enqueueOutbox("POST", "users/$clean/toggle_follow/", "{}")
    }

    fun createCustomOrder(patternName: String, description: String, targetTailorUsername: String?, budgetPriceRial: Long, deliveryDays: Int, city: String, measurementsJson: String = "{}"): OrderDto {
        // The local id is the negated low 24 bits of the clock, which marks it as local. The code
        // is always in 1000..9999: low bits of 20000 give id -20000 and code NZ-3000.
        val localId = -(System.currentTimeMillis() and 0xFFFFFF).toInt(); val code = "NZ-${(1000 + (-localId % 9000))}"
        val title = if (patternName.isBlank()) "سفارش دوخت سفارشی" else patternName; val pattern = patternName.ifBlank { "دوزی بلوچی" }
        val deliveryLabel = "${AndroidUtilities.toPersianDigits(deliveryDays.toString())} روز"
        // A null target gives an empty counterparty username, the generic label and an unverified
        // counterparty. The order is saved locally; no outbox request is queued here.
        val matched = targetTailorUsername ?: ""; val tailorName = targetTailorUsername ?: "همه خیاطان تاییدشده"; val hasTailor = !targetTailorUsername.isNullOrBlank()
        val newOrder = OrderDto(id = localId, code = code, role = "customer", title = title, patternName = pattern, description = description, status = "pending", statusDisplay = "در حال ثبت", currentStage = "registered", stageDisplay = "ثبت سفارش", isPaid = false, escrowHeld = 0L, finalPrice = budgetPriceRial, registeredDateJalali = "همین الان", remainingDaysLabel = deliveryLabel, location = city, counterpartyId = 0, counterpartyUsername = matched, counterpartyName = tailorName, counterpartyAvatar = "", counterpartyVerified = hasTailor, counterpartyTenure = "", sampleImageUrl = "", measurementsJson = measurementsJson, budgetRial = budgetPriceRial, estimatedDays = deliveryDays, city = city)
        ordersCache = listOf(newOrder) + ordersCache; notifyObservers()
        dbExecutor.execute { insertOrder(dbHelper.writableDatabase, newOrder) }; return newOrder
    }

    fun updateOrderStage(orderId: Int, newStage: String, stageDisplay: String, newStatus: String? = null) {
        // A null newStatus keeps the order's current status in the cache.
        ordersCache = ordersCache.map { if (it.id == orderId) it.copy(currentStage = newStage, stageDisplay = stageDisplay, status = newStatus ?: it.status, statusDisplay = stageDisplay) else it }
        notifyObservers()
        // Disk columns change only for an existing row with that id, and status columns are
        // written only when newStatus is given.
        dbExecutor.execute { dbHelper.writableDatabase.update("orders", ContentValues().apply { put("current_stage", newStage); put("stage_display", stageDisplay); if (newStatus != null) { put("status", newStatus); put("status_display", stageDisplay) } }, "id=?", arrayOf(orderId.toString())) }
    }

    fun updateOrderTracking(orderId: Int, trackingCode: String) {
        // Tracking always forces the fixed shipped status and stage values, both in memory and on
        // disk.
        ordersCache = ordersCache.map { if (it.id == orderId) it.copy(trackingCode = trackingCode, status = "shipped", statusDisplay = "ارسال شده", currentStage = "shipped", stageDisplay = "ارسال با پست پیشتاز") else it }
        notifyObservers()
        dbExecutor.execute { dbHelper.writableDatabase.update("orders", ContentValues().apply { put("tracking_code", trackingCode); put("current_stage", "shipped"); put("stage_display", "ارسال با پست پیشتاز"); put("status", "shipped"); put("status_display", "ارسال شده") }, "id=?", arrayOf(orderId.toString())) }
    }

    fun moveRequisitionsArchive(orderIds: Set<Int>, archive: Boolean) {
        // Moves the orders between the open and archived requisition roles. isSelected is cleared
        // only in memory, since it has no column.
        val targetRole = if (archive) "archived_requisition" else "open_requisition"
        ordersCache = ordersCache.map { if (it.id in orderIds) it.copy(role = targetRole, isSelected = false) else it }
        notifyObservers()
        // One update per id, reusing the same ContentValues, without a transaction.
        dbExecutor.execute { val db = dbHelper.writableDatabase; val cv = ContentValues().apply { put("role", targetRole) }; orderIds.forEach { db.update("orders", cv, "id=?", arrayOf(it.toString())) } }
    }

    fun addStoreProduct(title: String, desc: String, priceRial: Long, stock: Int, category: String): ProductDto {
        // Same negative, clock-based local id as createCustomOrder. The seller comes from the
        // ApiClient session, and the display name falls back to the username.
        val localId = -(System.currentTimeMillis() and 0xFFFFFF).toInt()
        val me = ApiClient.currentUsername; val meName = ApiClient.currentDisplayName.ifBlank { ApiClient.currentUsername }
        val newProd = ProductDto(id = localId, sellerUsername = me, sellerName = meName, title = title, description = desc, price = priceRial, category = category, imageUrl = "", stock = stock, salesCount = 0, isActive = true)
        productsCache = listOf(newProd) + productsCache; notifyObservers()
        dbExecutor.execute { insertProduct(dbHelper.writableDatabase, newProd) }; return newProd
    }

    fun updateProduct(product: ProductDto) {
        // Replaces only an already cached product with that id, while the disk write upserts the
        // row regardless.
        productsCache = productsCache.map { if (it.id == product.id) product else it }
        notifyObservers()
        dbExecutor.execute { insertProduct(dbHelper.writableDatabase, product) }
    }

    fun addPortfolioPost(caption: String, category: String, location: String) {
        // The slug is built from the local id, for example "post--20000". An empty location falls
        // back to the session city.
        val localId = -(System.currentTimeMillis() and 0xFFFFFF).toInt()
        val slug = "post-$localId"; val me = ApiClient.currentUsername; val meName = ApiClient.currentDisplayName.ifBlank { me }
        val newP = PostDto(id = localId, slug = slug, authorId = ApiClient.currentUserId, authorUsername = me, authorName = meName, authorAvatar = ApiClient.currentAvatar, authorVerified = ApiClient.isTailorVerified, category = category, imageUrl = "", caption = caption, location = location.ifBlank { ApiClient.currentCity }, relativeTime = "همین الان", likesCount = 0, savesCount = 0, isLiked = false, isSaved = false, isAuthorFollowing = false)
        postsCache = listOf(newP) + postsCache; notifyObservers()
        dbExecutor.execute { insertPost(dbHelper.writableDatabase, newP) }
    }

    fun sendChatMessage(roomId: Int, text: String, kind: String = "text", voiceSec: Int = 0, replyToId: Int = 0, replyToText: String = "", replyToSender: String = ""): ChatMessageDto {
        // The random uuid is what saveMessages later uses to swap this pending message for the
        // server's copy, which has a positive id.
        val localId = -(System.currentTimeMillis() and 0xFFFFFF).toInt(); val uid = UUID.randomUUID().toString()
        val newMsg = ChatMessageDto(id = localId, roomId = roomId, senderUsername = ApiClient.currentUsername, isOutgoing = true, text = text, timeLabel = AndroidUtilities.formatChatTimePersian(System.currentTimeMillis().toString()), isRead = false, isDelivered = false, messageKind = kind, voiceDurationSec = voiceSec, clientUuid = uid, replyToId = replyToId, replyToText = replyToText, replyToSender = replyToSender)
        saveMessages(listOf(newMsg))
        // The dialog preview is updated in memory only; a voice message shows a fixed label
        // instead of its text.
        dialogsCache = dialogsCache.map { if (it.roomId == roomId) it.copy(lastMessage = if (kind == "voice") "پیام صوتی" else text, lastTimeLabel = newMsg.timeLabel, lastMessageIsMine = true) else it }
        notifyObservers()

        // Only text messages are queued for sending. Other kinds are stored locally. reply_to is
        // added only for a positive reply id.
        if (kind == "text") {
            val body = JSONObject().put("chat_room", roomId).put("text", text).put("client_uuid", uid)
            if (replyToId > 0) body.put("reply_to", replyToId)
            enqueueOutbox("POST", "messages/", body.toString())
        }
        return newMsg
    }

    fun markDialogRead(roomId: Int) {
        // The room's unread count is zeroed, the server count is recomputed from local sums, and
        // the server is told directly through ApiClient instead of the outbox.
        dialogsCache = dialogsCache.map { if (it.roomId == roomId) it.copy(unreadCount = 0) else it }
        serverUnreadMessagesCount = dialogsCache.sumOf { it.unreadCount }; notifyObservers()
        dbExecutor.execute { dbHelper.writableDatabase.update("dialogs", ContentValues().apply { put("unread_count", 0) }, "room_id=?", arrayOf(roomId.toString())) }
        ApiClient.markChatRoomRead(roomId)
    }

    fun markAllNotificationsRead() {
        // Every cached notification is marked read, the server count is set to 0, and every row is
        // updated on disk.
        notificationsCache = notificationsCache.map { it.copy(isRead = true) }; serverUnreadNotificationsCount = 0; notifyObservers()
        dbExecutor.execute { dbHelper.writableDatabase.update("notifications", ContentValues().apply { put("is_read", 1) }, null, null) }
        ApiClient.markAllNotificationsRead()
    }

    fun saveMeasurements(list: List<MeasurementProfileDto>) {
        // A full replacement: the table is cleared and refilled in one transaction.
        measurementProfilesCache = list; notifyObservers()
        dbExecutor.execute { val db = dbHelper.writableDatabase; db.beginTransaction(); try { db.delete("measurements", null, null); list.forEach { insertMeasurement(db, it) }; db.setTransactionSuccessful() } finally { db.endTransaction() } }
    }

    fun saveMeasurementProfile(profile: MeasurementProfileDto) {
        // Only a positive id can match an existing entry, so a profile with id 0 or a negative id
        // is always prepended.
        val idx = measurementProfilesCache.indexOfFirst { it.id == profile.id && it.id > 0 }
        measurementProfilesCache = if (idx >= 0) measurementProfilesCache.toMutableList().apply { set(idx, profile) } else listOf(profile) + measurementProfilesCache
        notifyObservers()
        dbExecutor.execute { insertMeasurement(dbHelper.writableDatabase, profile) }
    }

    fun saveSupportTickets(tickets: List<SupportTicketDto>) {
        // A full replacement, in the same pattern as saveMeasurements.
        supportTicketsCache = tickets; notifyObservers()
        dbExecutor.execute { val db = dbHelper.writableDatabase; db.beginTransaction(); try { db.delete("support_tickets", null, null); tickets.forEach { db.insertWithOnConflict("support_tickets", null, ContentValues().apply { put("id", it.id); put("json_payload", serializeTicket(it).toString()); put("updated_at", it.updatedAt) }, SQLiteDatabase.CONFLICT_REPLACE) }; db.setTransactionSuccessful() } finally { db.endTransaction() } }
    }

    @Throws(JSONException::class)
    fun createSupportTicket(title: String, content: String, category: String) {
        // The ticket exists only in memory until the next saveSupportTickets; the server receives
        // it through the outbox with medium priority.
        val temp = SupportTicketDto(id = -(System.currentTimeMillis() and 0xFFFFF).toInt(), title = title, content = content, category = category, status = "open", createdAtLabel = "همین الان")
        supportTicketsCache = listOf(temp) + supportTicketsCache; notifyObservers()
        enqueueOutbox("POST", "support-tickets/", JSONObject().put("title", title).put("content", content).put("category", category).put("priority", "medium").toString())
    }

    fun enqueueOutbox(method: String, endpoint: String, payload: String) {
        // The write is queued; popOutboxBatch reads after the writes queued before it.
        dbExecutor.execute { dbHelper.writableDatabase.insert("sync_outbox", null, ContentValues().apply { put("method", method); put("endpoint", endpoint); put("payload", payload); put("created_at", System.currentTimeMillis()) }) }
    }

    /**
     * submit followed by get blocks the caller until every task queued earlier has run. Calling it
     * from a task already running on dbExecutor would wait on itself forever. Each Triple is the
     * row id, the method, and the endpoint paired with the payload.
     */
    fun popOutboxBatch(limit: Int = 20): List<Triple<Long, String, Pair<String, String>>> = dbExecutor.submit(Callable {
        val list = mutableListOf<Triple<Long, String, Pair<String, String>>>()
        // Rows come out oldest first and stay in the table. The caller has to call
        // removeOutboxItem after each successful send. The read runs on the storage's thread, so
        // an item enqueued just before a flush is in its batch.
        dbHelper.readableDatabase.rawQuery("SELECT id, method, endpoint, payload FROM sync_outbox ORDER BY id ASC LIMIT $limit", null).use {
            while (it.moveToNext()) list.add(Triple(it.getLong(0), it.getString(1), Pair(it.getString(2), it.getString(3))))
        }
        list
    }).get()

    /**
     * Runs on the caller's thread, not through the executor. Passing the row id from
     * popOutboxBatch removes exactly that entry.
     */
    fun removeOutboxItem(id: Long) { dbHelper.writableDatabase.delete("sync_outbox", "id=?", arrayOf(id.toString())) }

    /**
     * Rebuilds every cache from disk on the calling thread. Each table is read straight into its
     * cache, and no observer is notified.
     */
    fun reloadMemorySnapshotSync() {
        val db = dbHelper.readableDatabase
        val psts = mutableListOf<PostDto>()
        // Keeps the 120 highest ids. Local posts with negative ids sort last, so they are the
        // first to be left out. Null text columns default to "".
        db.rawQuery("SELECT id, slug, author_id, author_username, author_name, author_avatar, author_verified, category, image_url, caption, location, relative_time, likes_count, saves_count, is_liked, is_saved, comments_count, is_video, video_url, media_json, created_at, accepts_similar_orders FROM posts ORDER BY id DESC LIMIT 120", null).use {
            while (it.moveToNext()) {
                psts.add(PostDto(
                    id = it.getInt(0), slug = it.getString(1), authorId = it.getInt(2), authorUsername = it.getString(3), authorName = it.getString(4), authorAvatar = it.getString(5),
                    authorVerified = it.getInt(6) == 1, category = it.getString(7), imageUrl = it.getString(8), caption = it.getString(9), location = it.getString(10), relativeTime = it.getString(11),
                    likesCount = it.getInt(12), savesCount = it.getInt(13), isLiked = it.getInt(14) == 1, isSaved = it.getInt(15) == 1, commentsCount = it.getInt(16), isVideo = it.getInt(17) == 1,
                    videoUrl = it.getString(18) ?: "", mediaItems = parseMediaJson(it.getString(19) ?: ""), createdAt = it.getString(20) ?: "", acceptsSimilarOrders = it.getInt(21) == 1
                ))
            }
        }
        postsCache = psts

        val ordrs = mutableListOf<OrderDto>()
        db.rawQuery("SELECT id, code, role, title, pattern_name, description, status, status_display, current_stage, stage_display, is_paid, escrow_held, final_price, registered_date, remaining_days, location, counterparty_id, counterparty_username, counterparty_name, counterparty_avatar, counterparty_verified, counterparty_tenure, sample_image_url, tracking_code, measurements_json, customer_id, tailor_id, budget_rial, updated_at FROM orders ORDER BY id DESC LIMIT 120", null).use {
            while (it.moveToNext()) {
                ordrs.add(OrderDto(
                    id = it.getInt(0), code = it.getString(1), role = it.getString(2), title = it.getString(3), patternName = it.getString(4), description = it.getString(5),
                    status = it.getString(6), statusDisplay = it.getString(7), currentStage = it.getString(8), stageDisplay = it.getString(9), isPaid = it.getInt(10) == 1,
                    escrowHeld = it.getLong(11), finalPrice = it.getLong(12), registeredDateJalali = it.getString(13), remainingDaysLabel = it.getString(14), location = it.getString(15),
                    counterpartyId = it.getInt(16), counterpartyUsername = it.getString(17), counterpartyName = it.getString(18), counterpartyAvatar = it.getString(19),
                    counterpartyVerified = it.getInt(20) == 1, counterpartyTenure = it.getString(21), sampleImageUrl = it.getString(22), trackingCode = it.getString(23),
                    measurementsJson = it.getString(24)?.ifBlank { "{}" } ?: "{}", customerId = it.getInt(25), tailorId = it.getInt(26), budgetRial = it.getLong(27), updatedAt = it.getString(28) ?: ""
                ))
            }
        }
        ordersCache = ordrs

        val prdcts = mutableListOf<ProductDto>()
        // Keeps the 120 highest product ids.
        db.rawQuery("SELECT id, seller_username, seller_name, title, description, price, category, image_url, stock, sales_count, is_active, seller_id, seller_avatar, seller_verified FROM products ORDER BY id DESC LIMIT 120", null).use {
            while (it.moveToNext()) {
                prdcts.add(ProductDto(
                    id = it.getInt(0), sellerUsername = it.getString(1), sellerName = it.getString(2), title = it.getString(3), description = it.getString(4),
                    price = it.getLong(5), category = it.getString(6), imageUrl = it.getString(7), stock = it.getInt(8), salesCount = it.getInt(9), isActive = it.getInt(10) == 1,
                    sellerId = it.getInt(11), sellerAvatar = it.getString(12) ?: "", sellerVerified = it.getInt(13) == 1
                ))
            }
        }
        productsCache = prdcts

        val dlgs = mutableListOf<DialogDto>()
        // updated_at is a TEXT column, so it sorts as text; room_id breaks ties.
        db.rawQuery("SELECT room_id, other_id, other_username, other_full_name, other_avatar, is_verified, is_group, last_message, last_time_label, unread_count, is_online, last_seen_label, last_message_is_mine, updated_at, badge_type FROM dialogs ORDER BY updated_at DESC, room_id DESC", null).use {
            while (it.moveToNext()) {
                dlgs.add(DialogDto(
                    roomId = it.getInt(0), otherId = it.getInt(1), otherUsername = it.getString(2), otherFullName = it.getString(3), otherAvatar = it.getString(4),
                    isVerified = it.getInt(5) == 1, isGroup = it.getInt(6) == 1, lastMessage = it.getString(7), lastTimeLabel = it.getString(8), unreadCount = it.getInt(9),
                    isOnline = it.getInt(10) == 1, lastSeenLabel = it.getString(11), lastMessageIsMine = it.getInt(12) == 1, updatedAt = it.getString(13) ?: "", badgeType = it.getString(14) ?: ""
                ))
            }
        }
        dialogsCache = dlgs

        // The map is cleared and refilled under its lock, so no reader sees a half-loaded room.
        synchronized(messagesByRoom) {
            messagesByRoom.clear()
            // Server messages by id, then pending ones in send order, matching saveMessages.
            db.rawQuery("SELECT id, room_id, sender_username, is_outgoing, text, time_label, is_read, is_delivered, message_kind, voice_duration_sec, media_url, file_name, order_title, order_status, order_escrow_amount, client_uuid, reply_to_id, reply_to_text, reply_to_sender, edited, deleted, created_at FROM messages ORDER BY id < 0, ABS(id)", null).use {
                while (it.moveToNext()) {
                    val msg = ChatMessageDto(
                        id = it.getInt(0), roomId = it.getInt(1), senderUsername = it.getString(2), isOutgoing = it.getInt(3) == 1, text = it.getString(4),
                        timeLabel = it.getString(5), isRead = it.getInt(6) == 1, isDelivered = it.getInt(7) == 1, messageKind = it.getString(8), voiceDurationSec = it.getInt(9),
                        mediaUrl = it.getString(10) ?: "", fileName = it.getString(11) ?: "", orderTitle = it.getString(12), orderStatus = it.getString(13), orderEscrowAmount = it.getLong(14),
                        clientUuid = it.getString(15), replyToId = it.getInt(16), replyToText = it.getString(17) ?: "", replyToSender = it.getString(18) ?: "", edited = it.getInt(19) == 1,
                        deleted = it.getInt(20) == 1, createdAt = it.getString(21) ?: ""
                    )
                    // Each room's list keeps the query's order.
                    messagesByRoom.getOrPut(msg.roomId) { mutableListOf() }.add(msg)
                }
            }
        }

        val notifs = mutableListOf<NotificationDto>()
        // Keeps the 120 newest notifications by id.
        db.rawQuery("SELECT id, notification_type, category_tab, sender_name, sender_username, sender_avatar, sender_verified, text, time_label, is_read, target_order_id, target_room_id, post_id, post_slug, ticket_id, target_url, created_at FROM notifications ORDER BY id DESC LIMIT 120", null).use {
            while (it.moveToNext()) {
                notifs.add(NotificationDto(
                    id = it.getInt(0), notificationType = it.getString(1), categoryTab = it.getString(2), senderName = it.getString(3), senderUsername = it.getString(4),
                    senderAvatar = it.getString(5), senderVerified = it.getInt(6) == 1, text = it.getString(7), timeLabel = it.getString(8), isRead = it.getInt(9) == 1,
                    targetOrderId = it.getInt(10), targetRoomId = it.getInt(11), postId = it.getInt(12), postSlug = it.getString(13) ?: "", ticketId = it.getInt(14), targetUrl = it.getString(15) ?: "", createdAt = it.getString(16) ?: ""
                ))
            }
        }
        notificationsCache = notifs

        val mList = mutableListOf<MeasurementProfileDto>()
        // Measurement profiles load in full, with no row limit.
        db.rawQuery("SELECT id, title, chest, waist, hips, sleeve, shirt_len, pants_len, shoulder, collar, updated_at_label FROM measurements ORDER BY id DESC", null).use {
            while (it.moveToNext()) {
                mList.add(MeasurementProfileDto(id = it.getInt(0), title = it.getString(1), chestCm = it.getFloat(2), waistCm = it.getFloat(3), hipsCm = it.getFloat(4), sleeveCm = it.getFloat(5), shirtLengthCm = it.getFloat(6), pantsLengthCm = it.getFloat(7), shoulderCm = it.getFloat(8), collarCm = it.getFloat(9), updatedAtLabel = it.getString(10)))
            }
        }
        measurementProfilesCache = mList

        // The username column already holds the normalised key written by saveProfileDetailJson. A
        // row that fails to parse is skipped.
        synchronized(profileDetailsByUsername) {
            profileDetailsByUsername.clear()
            db.rawQuery("SELECT username, json_payload FROM profiles ORDER BY updated_at DESC LIMIT 80", null).use {
                while (it.moveToNext()) {
                    runCatching { profileDetailsByUsername[it.getString(0)] = ApiClient.parseProfileDetailDto(JSONObject(it.getString(1))) }
                }
            }
        }

        val cList = mutableListOf<CartItemDto>()
        // Rows whose product JSON fails to parse are dropped from the cart cache.
        db.rawQuery("SELECT quantity, product_json FROM cart_items", null).use {
            while (it.moveToNext()) {
                runCatching {
                    val qty = it.getInt(0)
                    val p = ApiClient.parseProductDto(JSONObject(it.getString(1)))
                    cList.add(CartItemDto(p, qty))
                }
            }
        }
        cartCache = cList

        val strs = mutableListOf<StoryDto>()
        db.rawQuery("SELECT json_payload FROM stories ORDER BY id DESC", null).use {
            while (it.moveToNext()) {
                // Rows hold saveStories' own keys, not the server's, so they are read back here.
                runCatching {
                    // A missing id makes getInt throw, and the row is skipped. A blank avatar is
                    // read back as null.
                    val o = JSONObject(it.getString(0))
                    strs.add(StoryDto(
                        id = o.getInt("id"), authorId = o.optInt("author_id"), authorUsername = o.optString("author_username"), authorName = o.optString("author_name"),
                        authorAvatar = o.optString("author_avatar").ifBlank { null }, authorVerified = o.optBoolean("author_verified"), mediaUrl = o.optString("media_url"),
                        videoUrl = o.optString("video_url"), isVideo = o.optBoolean("is_video"), caption = o.optString("caption"), createdAt = o.optString("created_at"),
                        expiresAt = o.optString("expires_at"), viewersCount = o.optInt("viewers_count"), isViewed = o.optBoolean("is_viewed"), acceptsSimilarOrders = o.optBoolean("accepts_similar_orders")
                    ))
                }
            }
        }
        storiesCache = strs

        val sOrders = mutableListOf<StoreOrderDto>()
        // The role column keeps the side each order was saved under.
        db.rawQuery("SELECT role, json_payload FROM store_orders ORDER BY id DESC", null).use {
            // The role column overrides whatever role the parser sets.
            while (it.moveToNext()) runCatching { sOrders.add(ApiClient.parseStoreOrderDto(JSONObject(it.getString(1))).copy(role = it.getString(0))) }
        }
        storeOrdersCache = sOrders

        val tList = mutableListOf<SupportTicketDto>()
        db.rawQuery("SELECT json_payload FROM support_tickets ORDER BY id DESC", null).use {
            // A ticket row that fails to parse is skipped.
            while (it.moveToNext()) runCatching { tList.add(ApiClient.parseSupportTicketDto(JSONObject(it.getString(0)))) }
        }
        supportTicketsCache = tList

        // A missing key or bad JSON falls back to default preferences.
        preferencesCache = getKvSync("app_preferences")?.let { runCatching { AppPreferencesDto.fromJson(JSONObject(it)) }.getOrNull() } ?: AppPreferencesDto()
    }

    /**
     * A blank value, or any parse failure, gives an empty list. A media entry without an id gets
     * its index.
     */
    private fun parseMediaJson(raw: String): List<PostMediaDto> {
        if (raw.isBlank()) return emptyList()
        return runCatching { val arr = JSONArray(raw); val out = mutableListOf<PostMediaDto>(); for (i in 0 until arr.length()) { val o = arr.getJSONObject(i); out.add(PostMediaDto(o.optInt("id", i), o.optString("url"), o.optBoolean("is_video"))) }; out }.getOrElse { emptyList() }
    }

    private fun serializeMediaJson(items: List<PostMediaDto>): String {
        // Writes the same three keys parseMediaJson reads back.
        val arr = JSONArray(); items.forEach { arr.put(JSONObject().put("id", it.id).put("url", it.url).put("is_video", it.isVideo)) }; return arr.toString()
    }

    private fun serializeStoreOrder(s: StoreOrderDto): JSONObject {
        // Each item's product id goes under "product" and its price under "price". On reload this
        // JSON is passed to ApiClient.parseStoreOrderDto.
        val arr = JSONArray(); s.items.forEach { arr.put(JSONObject().put("id", it.id).put("product", it.productId).put("product_title", it.productTitle).put("product_image", it.productImage).put("quantity", it.quantity).put("price", it.priceRial)) }
        return JSONObject().put("id", s.id).put("code", s.code).put("order_group_code", s.orderGroupCode).put("total", s.totalRial).put("shipping_cost", s.shippingCostRial).put("vendor_payout_amount", s.vendorPayoutRial).put("escrow_held", s.escrowHeld).put("status", s.status).put("status_display", s.statusDisplay).put("is_paid", s.isPaid).put("tracking_code", s.trackingCode).put("address_snapshot", s.addressSnapshot).put("customer_confirmed", s.customerConfirmed).put("items", arr)
    }

    /**
     * Written as the ticket row's payload; on reload it is passed to
     * ApiClient.parseSupportTicketDto.
     */
    private fun serializeTicket(t: SupportTicketDto): JSONObject = JSONObject().put("id", t.id).put("title", t.title).put("content", t.content).put("category", t.category).put("status", t.status).put("priority", t.priority).put("updated_at", t.updatedAt)

    /**
     * Each insert helper upserts by primary key through CONFLICT_REPLACE. Here updated_at is set
     * to the current time and is not read back.
     */
    private fun insertPost(db: SQLiteDatabase, p: PostDto) { db.insertWithOnConflict("posts", null, ContentValues().apply { put("id", p.id); put("slug", p.slug); put("author_id", p.authorId); put("author_username", p.authorUsername); put("author_name", p.authorName); put("author_avatar", p.authorAvatar); put("author_verified", if (p.authorVerified) 1 else 0); put("category", p.category); put("image_url", p.imageUrl); put("caption", p.caption); put("location", p.location); put("relative_time", p.relativeTime); put("likes_count", p.likesCount); put("saves_count", p.savesCount); put("is_liked", if (p.isLiked) 1 else 0); put("is_saved", if (p.isSaved) 1 else 0); put("comments_count", p.commentsCount); put("is_video", if (p.isVideo) 1 else 0); put("video_url", p.videoUrl); put("media_json", serializeMediaJson(p.mediaItems)); put("created_at", p.createdAt); put("accepts_similar_orders", if (p.acceptsSimilarOrders) 1 else 0); put("updated_at", System.currentTimeMillis()) }, SQLiteDatabase.CONFLICT_REPLACE) }

    /**
     * Unlike posts, the order's own updatedAt string is stored.
     */
    private fun insertOrder(db: SQLiteDatabase, o: OrderDto) { db.insertWithOnConflict("orders", null, ContentValues().apply { put("id", o.id); put("code", o.code); put("role", o.role); put("title", o.title); put("pattern_name", o.patternName); put("description", o.description); put("status", o.status); put("status_display", o.statusDisplay); put("current_stage", o.currentStage); put("stage_display", o.stageDisplay); put("is_paid", if (o.isPaid) 1 else 0); put("escrow_held", o.escrowHeld); put("final_price", o.finalPrice); put("registered_date", o.registeredDateJalali); put("remaining_days", o.remainingDaysLabel); put("location", o.location); put("counterparty_id", o.counterpartyId); put("counterparty_username", o.counterpartyUsername); put("counterparty_name", o.counterpartyName); put("counterparty_avatar", o.counterpartyAvatar); put("counterparty_verified", if (o.counterpartyVerified) 1 else 0); put("counterparty_tenure", o.counterpartyTenure); put("sample_image_url", o.sampleImageUrl); put("tracking_code", o.trackingCode); put("measurements_json", o.measurementsJson); put("customer_id", o.customerId); put("tailor_id", o.tailorId); put("budget_rial", o.budgetRial); put("updated_at", o.updatedAt) }, SQLiteDatabase.CONFLICT_REPLACE) }

    private fun insertProduct(db: SQLiteDatabase, p: ProductDto) { db.insertWithOnConflict("products", null, ContentValues().apply { put("id", p.id); put("seller_username", p.sellerUsername); put("seller_name", p.sellerName); put("title", p.title); put("description", p.description); put("price", p.price); put("category", p.category); put("image_url", p.imageUrl); put("stock", p.stock); put("sales_count", p.salesCount); put("is_active", if (p.isActive) 1 else 0); put("seller_id", p.sellerId); put("seller_avatar", p.sellerAvatar); put("seller_verified", if (p.sellerVerified) 1 else 0) }, SQLiteDatabase.CONFLICT_REPLACE) }

    private fun insertNotification(db: SQLiteDatabase, n: NotificationDto) { db.insertWithOnConflict("notifications", null, ContentValues().apply { put("id", n.id); put("notification_type", n.notificationType); put("category_tab", n.categoryTab); put("sender_name", n.senderName); put("sender_username", n.senderUsername); put("sender_avatar", n.senderAvatar); put("sender_verified", if (n.senderVerified) 1 else 0); put("text", n.text); put("time_label", n.timeLabel); put("is_read", if (n.isRead) 1 else 0); put("target_order_id", n.targetOrderId); put("target_room_id", n.targetRoomId); put("post_id", n.postId); put("post_slug", n.postSlug); put("ticket_id", n.ticketId); put("target_url", n.targetUrl); put("created_at", n.createdAt) }, SQLiteDatabase.CONFLICT_REPLACE) }

    private fun insertDialog(db: SQLiteDatabase, d: DialogDto) { db.insertWithOnConflict("dialogs", null, ContentValues().apply { put("room_id", d.roomId); put("other_id", d.otherId); put("other_username", d.otherUsername); put("other_full_name", d.otherFullName); put("other_avatar", d.otherAvatar); put("is_verified", if (d.isVerified) 1 else 0); put("is_group", if (d.isGroup) 1 else 0); put("last_message", d.lastMessage); put("last_time_label", d.lastTimeLabel); put("unread_count", d.unreadCount); put("is_online", if (d.isOnline) 1 else 0); put("last_seen_label", d.lastSeenLabel); put("last_message_is_mine", if (d.lastMessageIsMine) 1 else 0); put("updated_at", d.updatedAt); put("badge_type", d.badgeType) }, SQLiteDatabase.CONFLICT_REPLACE) }

    /**
     * Pending and server copies of one message differ by id, so this upsert alone does not merge
     * them; saveMessages deletes the pending row first.
     */
    private fun insertMessage(db: SQLiteDatabase, m: ChatMessageDto) { db.insertWithOnConflict("messages", null, ContentValues().apply { put("id", m.id); put("room_id", m.roomId); put("sender_username", m.senderUsername); put("is_outgoing", if (m.isOutgoing) 1 else 0); put("text", m.text); put("time_label", m.timeLabel); put("is_read", if (m.isRead) 1 else 0); put("is_delivered", if (m.isDelivered) 1 else 0); put("message_kind", m.messageKind); put("voice_duration_sec", m.voiceDurationSec); put("media_url", m.mediaUrl); put("file_name", m.fileName); put("order_title", m.orderTitle); put("order_status", m.orderStatus); put("order_escrow_amount", m.orderEscrowAmount); put("client_uuid", m.clientUuid); put("reply_to_id", m.replyToId); put("reply_to_text", m.replyToText); put("reply_to_sender", m.replyToSender); put("edited", if (m.edited) 1 else 0); put("deleted", if (m.deleted) 1 else 0); put("created_at", m.createdAt) }, SQLiteDatabase.CONFLICT_REPLACE) }

    private fun insertMeasurement(db: SQLiteDatabase, m: MeasurementProfileDto) { db.insertWithOnConflict("measurements", null, ContentValues().apply { put("id", m.id); put("title", m.title); put("chest", m.chestCm); put("waist", m.waistCm); put("hips", m.hipsCm); put("sleeve", m.sleeveCm); put("shirt_len", m.shirtLengthCm); put("pants_len", m.pantsLengthCm); put("shoulder", m.shoulderCm); put("collar", m.collarCm); put("updated_at_label", m.updatedAtLabel) }, SQLiteDatabase.CONFLICT_REPLACE) }

    /**
     * The database is at version 3. onCreate uses IF NOT EXISTS, so it is also safe to call again
     * from onUpgrade.
     */
    private class CalteroDbHelper(context: Context) : SQLiteOpenHelper(context, "caltero_tg_core.db", null, 3) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("""CREATE TABLE IF NOT EXISTS posts (
                id INTEGER PRIMARY KEY, slug TEXT, author_id INTEGER, author_username TEXT,
                author_name TEXT, author_avatar TEXT, author_verified INTEGER, category TEXT,
                image_url TEXT, caption TEXT, location TEXT, relative_time TEXT,
                likes_count INTEGER, saves_count INTEGER, is_liked INTEGER, is_saved INTEGER,
                comments_count INTEGER, is_video INTEGER, video_url TEXT, media_json TEXT,
                created_at TEXT, accepts_similar_orders INTEGER, updated_at INTEGER
            )""")

            db.execSQL("""CREATE TABLE IF NOT EXISTS orders (
                id INTEGER PRIMARY KEY, code TEXT, role TEXT, title TEXT, pattern_name TEXT,
                description TEXT, status TEXT, status_display TEXT, current_stage TEXT,
                stage_display TEXT, is_paid INTEGER, escrow_held INTEGER, final_price INTEGER,
                registered_date TEXT, remaining_days TEXT, location TEXT, counterparty_id INTEGER,
                counterparty_username TEXT, counterparty_name TEXT, counterparty_avatar TEXT,
                counterparty_verified INTEGER, counterparty_tenure TEXT, sample_image_url TEXT,
                tracking_code TEXT, measurements_json TEXT, customer_id INTEGER, tailor_id INTEGER,
                budget_rial INTEGER, updated_at TEXT
            )""")

            db.execSQL("""CREATE TABLE IF NOT EXISTS products (
                id INTEGER PRIMARY KEY, seller_username TEXT, seller_name TEXT, title TEXT,
                description TEXT, price INTEGER, category TEXT, image_url TEXT,
                stock INTEGER, sales_count INTEGER, is_active INTEGER,
                seller_id INTEGER, seller_avatar TEXT, seller_verified INTEGER
            )""")

            db.execSQL("""CREATE TABLE IF NOT EXISTS dialogs (
                room_id INTEGER PRIMARY KEY, other_id INTEGER, other_username TEXT,
                other_full_name TEXT, other_avatar TEXT, is_verified INTEGER, is_group INTEGER,
                last_message TEXT, last_time_label TEXT, unread_count INTEGER,
                is_online INTEGER, last_seen_label TEXT, last_message_is_mine INTEGER,
                updated_at TEXT, badge_type TEXT
            )""")

            db.execSQL("""CREATE TABLE IF NOT EXISTS messages (
                id INTEGER PRIMARY KEY, room_id INTEGER, sender_username TEXT,
                is_outgoing INTEGER, text TEXT, time_label TEXT, is_read INTEGER,
                is_delivered INTEGER, message_kind TEXT, voice_duration_sec INTEGER,
                media_url TEXT, file_name TEXT, order_title TEXT, order_status TEXT,
                order_escrow_amount INTEGER, client_uuid TEXT, reply_to_id INTEGER,
                reply_to_text TEXT, reply_to_sender TEXT, edited INTEGER, deleted INTEGER,
                created_at TEXT
            )""")

            db.execSQL("""CREATE TABLE IF NOT EXISTS notifications (
                id INTEGER PRIMARY KEY, notification_type TEXT, category_tab TEXT,
                sender_name TEXT, sender_username TEXT, sender_avatar TEXT,
                sender_verified INTEGER, text TEXT, time_label TEXT, is_read INTEGER,
                target_order_id INTEGER, target_room_id INTEGER, post_id INTEGER,
                post_slug TEXT, ticket_id INTEGER, target_url TEXT, created_at TEXT
            )""")

            db.execSQL("""CREATE TABLE IF NOT EXISTS measurements (
                id INTEGER PRIMARY KEY, title TEXT, chest REAL, waist REAL, hips REAL,
                sleeve REAL, shirt_len REAL, pants_len REAL, shoulder REAL, collar REAL,
                updated_at_label TEXT
            )""")

            // Profiles, stories, store orders and tickets keep their data as JSON text, with only
            // the key and ordering columns stored separately.
            db.execSQL("CREATE TABLE IF NOT EXISTS profiles (username TEXT PRIMARY KEY, user_id INTEGER, json_payload TEXT, updated_at INTEGER)")
            db.execSQL("CREATE TABLE IF NOT EXISTS stories (id INTEGER PRIMARY KEY, json_payload TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS store_orders (id INTEGER PRIMARY KEY, role TEXT, json_payload TEXT, updated_at TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS support_tickets (id INTEGER PRIMARY KEY, json_payload TEXT, updated_at TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS cart_items (product_id INTEGER PRIMARY KEY, quantity INTEGER, product_json TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS kv_store (k TEXT PRIMARY KEY, v TEXT)")
            // AUTOINCREMENT keeps ids rising across deletes, so popOutboxBatch's ORDER BY id
            // returns rows in the order they were queued.
            db.execSQL("CREATE TABLE IF NOT EXISTS sync_outbox (id INTEGER PRIMARY KEY AUTOINCREMENT, method TEXT, endpoint TEXT, payload TEXT, created_at INTEGER)")
        }
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // sync_outbox is left out of this list, so pending server requests survive an upgrade
            // while every cached table is dropped and recreated empty.
            val tables = listOf("posts", "orders", "products", "dialogs", "messages", "notifications", "measurements", "profiles", "stories", "store_orders", "support_tickets", "cart_items", "kv_store")
            tables.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
            onCreate(db)
        }
    }
}
