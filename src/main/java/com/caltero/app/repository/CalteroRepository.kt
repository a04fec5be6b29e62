package com.caltero.app.repository

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.caltero.app.CalteroApiClient
import com.caltero.app.R
import com.caltero.app.data.local.entities.PostEntity
import com.caltero.app.data.local.CalteroDatabase
import com.caltero.app.data.local.entities.ChatRoomEntity
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.data.local.entities.NotificationEntity
import com.caltero.app.data.local.entities.ProductEntity
import com.caltero.app.data.local.entities.StoryEntity
import com.caltero.app.data.local.entities.SupportTicketEntity
import com.caltero.app.data.local.entities.TailoringOrderEntity
import com.caltero.app.data.local.entities.WalletTransactionEntity
import com.caltero.app.models.BodyMeasurements
import com.caltero.app.models.CartItem
import com.caltero.app.models.ChatMessage
import com.caltero.app.models.ChatOtherUserInfo
import com.caltero.app.models.ChatRoom
import com.caltero.app.models.Comment
import com.caltero.app.models.NotificationItem
import com.caltero.app.models.Order
import com.caltero.app.models.OrderMessageItem
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.StoreOrder
import com.caltero.app.models.StoreOrderItem
import com.caltero.app.models.Story
import com.caltero.app.models.SupportTicket
import com.caltero.app.models.Tailor
import com.caltero.app.models.User
import com.caltero.app.models.WalletTransaction
import com.caltero.app.sync.CalteroSyncManager
import com.caltero.app.sync.CalteroSyncScheduler
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.extractUserBadgeType
import com.caltero.app.ui.common.isStoryWithin24Hours
import com.caltero.app.ui.common.normalizeCalteroUrl
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import java.io.File
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Repository that routes data between the API and the Room cache:
 *   - Online  → fetch fresh from API, refresh Room cache, return
 *   - Offline → return Room cached data
 *   - Mutations (like/save) → update Room immediately, then call the API
 */
class CalteroRepository(private val context: Context) {

    val api = CalteroApiClient.getInstance(context)
    internal val sync = CalteroSyncManager.getInstance(context)
    internal val db = CalteroDatabase.getInstance(context)

    /**
     * Repository-level coroutine scope (dispatcher IO) for database calls. SupervisorJob lets one
     * failed background write end without cancelling the others; the scope is never cancelled, so
     * launched work is not tied to any screen's lifetime.
     */
    internal val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val mainHandler = Handler(Looper.getMainLooper())

    /** Host that relative media paths from the server are resolved against (setting media_base_url). */
    internal val mediaBaseUrl: String = context.getString(R.string.media_base_url)

    companion object {
        /**
         * Shared across all repository instances for the current app session; it survives for the
         * process lifetime only, and all access locks on this list.
         */
        private val inMemoryCart: MutableList<CartItem> = Collections.synchronizedList(mutableListOf())
    }

    /**
     * Message outbox + ordered send queue (one in-flight per chat room), keyed by room id, so each
     * conversation has its own queue and its own in-flight flag.
     */
    private val chatSendQueues = ConcurrentHashMap<Int, ConcurrentLinkedQueue<QueuedChatSend>>()
    // Pending rows are written and queued one at a time, in the order the messages were sent.
    private val chatWriteDispatcher = Dispatchers.IO.limitedParallelism(1)
    private val chatSendInFlight = ConcurrentHashMap<Int, AtomicBoolean>()

    fun isLoggedIn(): Boolean = api.isLoggedIn()


    /**
     * Clears login, sync state and scheduled syncs synchronously, then wipes every Room table in
     * the background. A cache read started right after logout may still see old rows.
     */
    fun logout() {
        api.logout()
        sync.clear()
        CalteroSyncScheduler.stopInstant(context) // Stop pending syncs
        ioScope.launch {
            db.clearAllTables()
        }
    }

    fun getCurrentUsername(): String = api.getCurrentUsername()


    fun cancelActiveRequests() = api.cancelActiveRequests()

    // ─────────────────────────── User profile ───────────────────────────


    fun getUserByUsername(username: String, callback: (JSONObject?, String?) -> Unit) {
        api.getUserByUsername(username, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                callback(result, null)
            }

            override fun onError(error: String) {
                callback(null, error)
            }
        })
    }

    fun fetchCurrentUserProfile(callback: (User?, String?) -> Unit) {
        api.getCurrentUserProfile(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val badgeType = result.extractUserBadgeType()
                // A "tailor" or "gold" badge counts as tailor-verified even when the flag is
                // false. Tailor-verified in turn implies isVerified below.
                val isTailorVerified = result.optBoolean("is_tailor_verified", false) || badgeType == "tailor" || badgeType == "gold"
                val isPremium = result.optBoolean("is_premium", false) || badgeType == "premium" || badgeType == "blue"
                // Premium does not imply verified here, whereas fetchStories treats premium or any
                // non-blank badge as verified.
                val isVerified = result.optBoolean("is_verified", false) || isTailorVerified || badgeType == "official" || badgeType == "gray"

                val user = User(
                    id = result.optInt("id"),
                    username = result.optString("username", ""),
                    phoneNumber = result.optString("phone_number", result.optString("phone", "")),
                    bio = "",
                    avatarUrl = result.optCleanUrl("avatar_url", "avatar"),
                    isVerified = isVerified,
                    isTailorVerified = isTailorVerified,
                    isPremium = isPremium,
                    accountType = result.optString("user_type", "customer"),
                    businessName = result.optCleanString("business_name"),
                    verificationStatus = result.optString("verification_status", "unverified"),
                    nationalCode = result.optString("national_code", ""),
                    nationalAddress = result.optString("national_address", ""),
                    rejectionReason = result.optCleanString("rejection_reason", ""),
                    badgeType = badgeType
                )
                // Callbacks are posted to the main thread here, while getUserByUsername,
                // toggleFollowUser and the comment methods invoke them on whatever thread the API
                // client uses.
                mainHandler.post { callback(user, null) }
            }

            override fun onError(error: String) {
                mainHandler.post { callback(null, error) }
            }
        })
    }

    // FOLLOW / UNFOLLOW

    fun toggleFollowUser(userId: Int, isFollowing: Boolean, callback: (Boolean?, String?) -> Unit) {
        // The callback receives the new following state (the opposite of isFollowing) on success,
        // or null with the error text.
        val cb = object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(!isFollowing, null) }
            override fun onError(error: String) { callback(null, error) }
        }
        if (isFollowing) api.unfollowUser(userId, cb) else api.followUser(userId, cb)
    }

    // ─────────────────────────── Posts ───────────────────────────

    fun fetchPosts(page: Int, category: String?, callback: (List<Post>?, String?) -> Unit) {
        // Shared by the cache read and the API callbacks so that only the first result to be
        // posted reaches the caller. A later network success after cached posts were shown is
        // still written to Room, but the caller is not called a second time.
        val completed = AtomicBoolean(false)

        // Only the first page is read from the cache, at most 20 rows from offset 0. This lets the
        // screen show something before the network answers; an empty cache posts nothing.
        if (page == 1) {
            ioScope.launch {
                db.postDao().getPosts(category, 20, 0)
                    .map { entities -> entities.map { entityToPost(it) } }
                    .firstOrNull()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { cachedPosts ->
                        mainHandler.post {
                            if (completed.compareAndSet(false, true)) callback(cachedPosts, null)
                        }
                    }
            }
        }

        // PostsCallback parses the page and caches it in Room; on a network error it answers from
        // the cache. If the page 1 cache read has already answered, a later error is dropped so the
        // caller never gets an error after posts are on screen.
        api.getPosts(page, category, PostsCallback(AtomicBoolean(false), this, { posts, error ->
            mainHandler.post {
                if (completed.compareAndSet(false, true)) callback(posts.takeIf { error == null }, error)
            }
        }, category))
    }

    /** One page of the feed, empty on failure (the home list's endless scroll). */
    fun getPosts(page: Int, category: String?, callback: (List<Post>) -> Unit) {
        fetchPosts(page, category) { posts, _ -> callback(posts.orEmpty()) }
    }

    /** A plain like toggle on the server; the home list updates its own counts. */
    fun likePost(postId: Int, callback: (Boolean, String?) -> Unit) {
        api.toggleLikePost(postId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(result, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    /** The cached row as a feed post; the row keeps only the tailor flag of the author's badges. */
    private fun entityToPost(entity: PostEntity) = Post(
        id = entity.id,
        slug = entity.slug,
        caption = entity.caption,
        imageUrl = entity.imageUrl ?: "",
        videoUrl = entity.videoUrl ?: "",
        isVideo = entity.isVideo,
        category = entity.category,
        authorUsername = entity.authorUsername,
        authorAvatar = entity.authorAvatarUrl ?: "",
        isTailor = entity.isAuthorVerifiedTailor,
        isVerified = entity.isAuthorVerifiedTailor,
        badgeType = if (entity.isAuthorVerifiedTailor) "tailor" else "",
        likesCount = entity.likesCount,
        savesCount = entity.savesCount,
        commentsCount = entity.commentsCount,
        isLiked = entity.isLikedByMe,
        isSaved = entity.isSavedByMe,
        createdAt = entity.createdAt
    )

    fun toggleLike(postId: Int, currentStatus: Boolean, currentCount: Int, callback: ((Boolean) -> Unit)? = null) {
        val newStatus = !currentStatus
        // The count is never allowed below zero. For example, unliking at a count of 0 stores 0,
        // not -1. On failure the original status and count are written back unchanged.
        val newCount = if (newStatus) currentCount + 1 else (currentCount - 1).coerceAtLeast(0)

        // 1. Update Room immediately (Optimistic)
        ioScope.launch {
            // The optimistic write and a revert in onError are separate coroutines on the IO
            // dispatcher, so their order in Room is not guaranteed if the API fails quickly.
            db.postDao().updateLikeStatus(postId, newStatus, newCount)
        }

        // 2. Network call
        api.toggleLikePost(postId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) {
                callback?.invoke(newStatus)
            }
            override fun onError(error: String) {
                // Revert on failure
                ioScope.launch { db.postDao().updateLikeStatus(postId, currentStatus, currentCount) }
                // Reports the status now in effect, not success or failure. The caller sees
                // currentStatus again when the request fails.
                callback?.invoke(currentStatus)
            }
        })
    }

    fun toggleSave(postId: Int, currentStatus: Boolean, currentCount: Int, callback: ((Boolean) -> Unit)? = null) {
        val newStatus = !currentStatus
        // Same rule as toggleLike: an unsave at count 0 stays at 0.
        val newCount = if (newStatus) currentCount + 1 else (currentCount - 1).coerceAtLeast(0)

        ioScope.launch {
            db.postDao().updateSaveStatus(postId, newStatus, newCount)
        }

        api.toggleSavePost(postId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) {
                callback?.invoke(newStatus)
            }
            override fun onError(error: String) {
                ioScope.launch { db.postDao().updateSaveStatus(postId, currentStatus, currentCount) }
                callback?.invoke(currentStatus)
            }
        })
    }

    // ─────────────────────────── Comments ───────────────────────────

    fun fetchComments(postId: Int, callback: (List<Comment>?, String?) -> Unit) {
        api.getComments(postId, CommentsCallback(callback))
    }

    fun addComment(postId: Int, text: String, callback: (Boolean?, String?) -> Unit) {
        api.addComment(postId, text, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    // ─────────────────────────── Stories ───────────────────────────

    fun fetchStories(callback: (List<Story>?, String?) -> Unit) {
        api.getStories(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val stories = mutableListOf<Story>()
                val entities = mutableListOf<StoryEntity>()

                for (index in 0 until result.length()) {
                    val storyObject = result.optJSONObject(index) ?: continue
                    val createdAt = storyObject.optCleanString("created_at", "")
                    val expiresAt = storyObject.optCleanString("expires_at", "")
                    // Stories outside the 24-hour window are skipped entirely and never stored in
                    // Room.
                    if (!isStoryWithin24Hours(createdAt, expiresAt)) continue

                    val author = storyObject.optJSONObject("author") ?: storyObject.optJSONObject("user")
                    // optInt returns 0 when "id" is missing, so an author object without an id
                    // yields 0 rather than falling back to user_id.
                    val authorId = author?.optInt("id")
                        ?: storyObject.optInt("user_id", storyObject.optInt("user", 0))
                    // Each username source is tried in turn, skipping blank values. The fixed
                    // Persian label is used when none of them has a name.
                    val resolvedUsername = author?.optCleanString("username")?.takeIf { it.isNotBlank() }
                        ?: storyObject.optCleanString("username").takeIf { it.isNotBlank() }
                        ?: storyObject.optCleanString("author_username").takeIf { it.isNotBlank() }
                        ?: "کاربر نژوا"
                    val resolvedBusinessName = author?.optCleanString("business_name")
                        ?: storyObject.optCleanString("business_name")
                    val resolvedDisplayName = UserNamingUtils.getDisplayName(
                        businessName = resolvedBusinessName,
                        username = resolvedUsername
                    )
                    val resolvedAvatarUrl = author?.optCleanUrl("avatar_url", "avatar").orEmpty()
                        .ifBlank { storyObject.optCleanUrl("user_avatar", "avatar_url", "avatar") }
                    val resolvedMediaUrl = storyObject.optCleanUrl(
                        "image_url",
                        "video_url",
                        "image",
                        "video",
                        "file"
                    )
                    val resolvedBadgeType = author?.extractUserBadgeType()?.takeIf { it.isNotBlank() }
                        ?: storyObject.extractUserBadgeType()
                    val isTailorVerified = author?.optBoolean("is_tailor_verified", false) == true || resolvedBadgeType == "tailor" || resolvedBadgeType == "gold"
                    val isPremium = author?.optBoolean("is_premium", false) == true || resolvedBadgeType == "premium" || resolvedBadgeType == "blue"
                    // Any non-blank badge type marks the story author as verified.
                    val isVerified = author?.optBoolean("is_verified", false) == true || isTailorVerified || isPremium || !resolvedBadgeType.isNullOrBlank()

                    val story = Story(
                        id = storyObject.optInt("id"),
                        username = resolvedUsername,
                        authorName = resolvedDisplayName,
                        userAvatar = resolvedAvatarUrl,
                        mediaUrl = resolvedMediaUrl,
                        caption = storyObject.optCleanString("caption", ""),
                        isViewed = storyObject.optBoolean("viewed_by_me", storyObject.optBoolean("is_viewed", false)),
                        createdAt = createdAt,
                        expiresAt = expiresAt,
                        badgeType = resolvedBadgeType,
                        isVerified = isVerified,
                        isTailor = isTailorVerified,
                        isPremium = isPremium
                    )
                    stories.add(story)

                    entities.add(
                        StoryEntity(
                            id = story.id,
                            userId = authorId,
                            authorUsername = resolvedUsername,
                            authorAvatarUrl = resolvedAvatarUrl,
                            imageUrl = story.mediaUrl,
                            videoUrl = storyObject.optString("video_url", storyObject.optString("video", null)),
                            caption = story.caption,
                            viewsCount = storyObject.optInt("viewers_count", 0),
                            isViewed = story.isViewed,
                            createdAt = createdAt,
                            expiresAt = expiresAt
                        )
                    )
                }

                ioScope.launch {
                    // Expired rows are removed before the table is replaced with only the stories
                    // that passed the 24-hour filter.
                    db.storyDao().deleteExpiredStories(System.currentTimeMillis())
                    db.storyDao().clearAndInsert(entities)
                }
                // Unlike the error path, this runs on the API callback thread, not through
                // mainHandler.
                callback(stories, null)
            }
            override fun onError(error: String) {
                ioScope.launch {
                    // Offline, only stories not yet expired at this moment are returned from Room.
                    // If there are none, the network error is passed on.
                    val cached = db.storyDao().getActiveStories(System.currentTimeMillis()).first()
                    mainHandler.post {
                        if (cached.isNotEmpty()) callback(cached.map { entityToStory(it) }, null)
                        else callback(null, error)
                    }
                }
            }
        })
    }

    fun markStoryViewed(storyId: Int) {
        ioScope.launch { db.storyDao().markStoryViewed(storyId) }
    }

    /** The cached order as a list item (the offline fallback of fetchOrders). */
    private fun TailoringOrderEntity.toModel() = Order(
        id = id,
        code = code ?: "",
        status = status ?: "",
        stage = currentStage ?: "",
        title = title ?: "",
        description = designDetails ?: modelDescription ?: "",
        price = finalPrice ?: suggestedPrice,
        finalPrice = finalPrice ?: suggestedPrice,
        tailorName = tailorUsername ?: "",
        customerName = customerUsername ?: "",
        createdAt = createdAt ?: ""
    )

    private fun ChatRoomEntity.toChatRoom() = ChatRoom(
        id = id,
        otherUsername = otherUsername,
        otherAvatar = otherAvatarUrl ?: "",
        lastMessage = lastMessageText ?: "",
        unreadCount = unreadCount,
        updatedAt = updatedAt,
        otherUserId = otherUserId,
        otherFullName = otherFullName
    )

    private fun ChatMessage.toEntity(chatRoomId: Int) = MessageEntity(
        id = id,
        chatRoomId = chatRoomId,
        senderId = senderId,
        senderUsername = senderUsername,
        text = text,
        fileUrl = fileUrl.ifEmpty { null },
        fileName = fileName.ifEmpty { null },
        fileSize = fileSize,
        fileType = fileType.ifEmpty { null },
        replyToId = replyToId,
        replyToSenderName = replyToSenderName,
        replyToText = replyToText,
        quoteJson = quoteJson,
        isRead = isRead,
        isEdited = isEdited,
        isDeleted = false,
        isMe = isMe,
        localSyncStatus = localSyncStatus,
        createdAt = createdAt,
        clientUuid = clientUuid
    )

    /** The cached row as a story; the row keeps no badge, so the author shows unverified. */
    private fun entityToStory(entity: StoryEntity) = Story(
        id = entity.id,
        username = entity.authorUsername,
        authorName = entity.authorUsername,
        userAvatar = entity.authorAvatarUrl ?: "",
        mediaUrl = entity.imageUrl ?: entity.videoUrl ?: "",
        caption = entity.caption ?: "",
        viewersCount = entity.viewsCount,
        isViewed = entity.isViewed,
        createdAt = entity.createdAt,
        expiresAt = entity.expiresAt
    )



    fun fetchTailors(
        city: String? = null,
        query: String? = null,
        categoryFilter: String? = null,
        dokhtTypeFilter: String? = null,
        budget: Int,
        callback: (List<Tailor>?, error: String?) -> Unit
    ) {
        // The filter and budget parameters other than city and query are not passed to the API and
        // are not applied to the result.
        api.getTailors(city, query, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<Tailor>()
                val usersArr: JSONArray? = result

                // Every user in the list is treated as a tailor
                if (usersArr != null) {
                    // getJSONObject throws if an element is not an object. That exception is not
                    // caught in this loop.
                    for(i in 0 until usersArr.length()) {
                        val user = usersArr.getJSONObject(i)

                        // "id" is read first and "tailor_id" is used only when "id" is missing or
                        // not a number. A result of 0 means neither key gave an id.
                        val id = user.optInt("id", user.optInt("tailor_id", 0))
                        // Entries without an id are dropped, so the list can be shorter than the
                        // "users" array.
                        if (id == 0) continue // Skip invalid users

                        val displayName = UserNamingUtils.getDisplayName(
                            user.optCleanString("business_name"),
                            user.optCleanString("username")
                        )

                        // Both string and numeric forms of "rating_avg" are accepted: the string
                        // parse is tried first, and the numeric read with a 5.0 default covers the
                        // rest. For example, "4.5" gives 4.5f, and a missing key gives 5.0f.
                        val rating = try {
                            user.optString("rating_avg").toFloatOrNull() ?: user.optDouble("rating_avg", 5.0).toFloat()
                        } catch (e: Exception) { 5.0f }

                        list.add(
                            Tailor(
                                id = id,
                                username = user.optCleanString("username"),
                                businessName = displayName,
                                rating = rating,
                                reviewCount = 10, 
                                city = user.optCleanString("city", "همه استان‌ها"),
                                avatarUrl = user.optCleanUrl("avatar", "avatar_url"),
                                priceRange = "بر اساس سفارش",
                                minPrice = 0,
                                maxPrice = 0,
                                deliveryDays = "5-7 روز",
                                skills = user.optJSONArray("skills")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList(),
                                isVerified = user.optBoolean("is_verified", true)
                            )
                        )
                    }
                }
                // This is reached with an empty list when "users" is missing, so callers see
                // success with no tailors rather than an error.
                callback(list, null)
            }
            override fun onError(error: String) = callback(null, error)
        })
    }

    fun submitCustomOrder(
        tailorId: Int?,
        title: String,
        notes: String,
        dokhtType: String,
        fabric: String,
        measurements: BodyMeasurements,
        suggestedPrice: Int = 0,
        suggestedDays: Int = 20,
        callback: (Boolean, error: String?) -> Unit
    ) {
        // Only exceptions thrown while building the JSON or calling createOrder synchronously
        // reach this catch; failures inside the async callbacks are not caught here.
        try {
            val measJson = JSONObject().apply {
                put("chest", measurements.chest)
                put("waist", measurements.waist)
                put("hips", measurements.hips)
                put("sleeve", measurements.sleeve)
                put("shirt_length", measurements.shirtLength)
                put("pants_length", measurements.pantsLength)
                put("shoulder", measurements.shoulder)
                put("collar", measurements.collar)
            }
            val orderJson = JSONObject().apply {
                // The tailor id is sent under both "tailor_id" and "tailor", and only when it is
                // positive. Otherwise no tailor keys are sent.
                if (tailorId != null && tailorId > 0) {
                    put("tailor_id", tailorId)
                    put("tailor", tailorId)
                }
                put("title", title)
                put("clothing_type", dokhtType)
                put("fabric_type", fabric)
                put("description", notes)
                put("materials_provider", "tailor")
                // A price of 0 or less is left out of the request entirely, whereas
                // createOrderWithId always sends it.
                if (suggestedPrice > 0) put("suggested_price", suggestedPrice)
                put("suggested_days", suggestedDays)
                put("measurements", measJson)
            }
            
            api.createOrder(orderJson, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // optInt returns 0 when "id" is absent, so the fallback code in that case is
                    // "NZ-0".
                    val orderId = result.optInt("id")
                    val code = result.optString("code", "NZ-$orderId")
                    
                    // Perform local saving on background thread
                    ioScope.launch {
                        try {
                            // Save order locally
                            val client = result.optJSONObject("client")
                            val tailor = result.optJSONObject("tailor")
                            val uiOrder = result.optJSONObject("ui_order")
                            
                            db.tailoringOrderDao().insertOrder(
                                TailoringOrderEntity(
                                    id = orderId,
                                    code = code,
                                    customerId = client?.optInt("id", 0) ?: 0,
                                    customerUsername = UserNamingUtils.getDisplayName(
                                        client?.optJSONObject("profile")?.optString("business_name"), 
                                        client?.optString("username", "")
                                    ),
                                    customerAvatarUrl = client?.optString("avatar", null),
                                    tailorId = tailor?.optInt("id", tailorId ?: 0),
                                    tailorUsername = tailor?.optString("username"),
                                    tailorAvatarUrl = tailor?.optString("avatar", null),
                                    title = result.optString("title", title),
                                    clothingType = result.optString("clothing_type", dokhtType),
                                    modelDescription = notes,
                                    measurementsJson = measJson.toString(),
                                    color = null,
                                    fabricType = result.optString("fabric_type", fabric),
                                    designDetails = notes,
                                    city = result.optString("city"),
                                    neededBy = null,
                                    materialsProvider = result.optString("materials_provider", "tailor"),
                                    suggestedPrice = result.optInt("suggested_price", suggestedPrice),
                                    suggestedDays = result.optInt("suggested_days", suggestedDays),
                                    tailorOfferPrice = 0,
                                    tailorOfferDays = 0,
                                    finalPrice = result.optInt("suggested_price", suggestedPrice),
                                    finalDays = result.optInt("suggested_days", suggestedDays),
                                    status = result.optString("status", "offered"),
                                    statusDisplay = uiOrder?.optString("status_fa") ?: "در انتظار پاسخ خیاط",
                                    currentStage = result.optString("stage", "offer"),
                                    stageDisplay = uiOrder?.optString("stage_fa") ?: "مرحله ۱: بررسی",
                                    isPaid = result.optBoolean("is_paid", false),
                                    escrowHeld = result.optInt("escrow_held", 0),
                                    deadline = null,
                                    remainingDays = result.optDouble("remaining_days", 0.0).toFloat(),
                                    isOverdue = false,
                                    trackingCode = null,
                                    createdAt = result.optString("created_at", Date().toString()),
                                    updatedAt = result.optString("updated_at", Date().toString())
                                )
                            )
                        } catch (e: Exception) { }
                    }

                    // This runs right after the launch above, not after it finishes, so the saved
                    // row may not exist yet when the caller reacts.
                    callback(true, null)
                }
                override fun onError(error: String) { callback(false, error) }
            })
        } catch (e: Exception) { callback(false, e.message) }
    }
    fun createOrderWithId(
        tailorId: Int?,
        title: String,
        notes: String,
        dokhtType: String,
        fabric: String,
        measurements: BodyMeasurements,
        suggestedPrice: Int = 0,
        suggestedDays: Int = 20,
        materialsProvider: String = "customer",
        callback: (orderId: Int?, error: String?) -> Unit
    ) {
        try {
            val measJson = JSONObject().apply {
                // Unlike submitCustomOrder, this request also sends height and weight.
                put("height", measurements.height)
                put("weight", measurements.weight)
                put("chest", measurements.chest)
                put("waist", measurements.waist)
                put("hips", measurements.hips)
                put("sleeve", measurements.sleeve)
                put("shirt_length", measurements.shirtLength)
                put("pants_length", measurements.pantsLength)
                put("shoulder", measurements.shoulder)
                put("collar", measurements.collar)
            }
            val orderJson = JSONObject().apply {
                put("title", title)
                put("clothing_type", dokhtType)
                put("fabric_type", fabric)
                // The notes are sent under three keys, so whichever one the server reads gets the
                // same text.
                put("model_description", notes)
                put("design_details", notes)
                put("description", notes)
                if (tailorId != null && tailorId > 0) {
                    put("tailor_id", tailorId)
                    put("tailor", tailorId)
                }
                put("suggested_price", suggestedPrice)
                put("suggested_days", suggestedDays)
                // This defaults to "customer", while submitCustomOrder always sends "tailor".
                put("materials_provider", materialsProvider)
                put("measurements", measJson)
            }
            api.createOrder(orderJson, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val orderId = result.optInt("id")
                    val code = result.optString("code", "NZ-$orderId")
                    // This is the same fire-and-forget local save as in submitCustomOrder; any
                    // exception is swallowed and does not affect the id passed to the callback.
                    ioScope.launch {
                        try {
                            val client = result.optJSONObject("client")
                            val tailor = result.optJSONObject("tailor")
                            val uiOrder = result.optJSONObject("ui_order")
                            db.tailoringOrderDao().insertOrder(
                                TailoringOrderEntity(
                                    id = orderId,
                                    code = code,
                                    customerId = client?.optInt("id", 0) ?: 0,
                                    customerUsername = UserNamingUtils.getDisplayName(client?.optJSONObject("profile")?.optString("business_name"), client?.optString("username", "")),
                                    customerAvatarUrl = client?.optString("avatar", null),
                                    tailorId = tailor?.optInt("id", tailorId ?: 0),
                                    tailorUsername = tailor?.optString("username"),
                                    tailorAvatarUrl = tailor?.optString("avatar", null),
                                    title = result.optString("title", title),
                                    clothingType = result.optString("clothing_type", dokhtType),
                                    modelDescription = notes,
                                    measurementsJson = measJson.toString(),
                                    color = null,
                                    fabricType = result.optString("fabric_type", fabric),
                                    designDetails = notes,
                                    city = result.optString("city"),
                                    neededBy = null,
                                    materialsProvider = result.optString("materials_provider", materialsProvider),
                                    suggestedPrice = result.optInt("suggested_price", suggestedPrice),
                                    suggestedDays = result.optInt("suggested_days", suggestedDays),
                                    tailorOfferPrice = 0,
                                    tailorOfferDays = 0,
                                    finalPrice = result.optInt("suggested_price", suggestedPrice),
                                    finalDays = result.optInt("suggested_days", suggestedDays),
                                    status = result.optString("status", "offered"),
                                    statusDisplay = uiOrder?.optString("status_fa") ?: "در انتظار پاسخ خیاط",
                                    currentStage = result.optString("stage", "offer"),
                                    stageDisplay = uiOrder?.optString("stage_fa") ?: "مرحله ۱: بررسی",
                                    isPaid = result.optBoolean("is_paid", false),
                                    escrowHeld = result.optInt("escrow_held", 0),
                                    deadline = null,
                                    remainingDays = result.optDouble("remaining_days", 0.0).toFloat(),
                                    isOverdue = false,
                                    trackingCode = null,
                                    createdAt = result.optString("created_at", Date().toString()),
                                    updatedAt = result.optString("updated_at", Date().toString())
                                )
                            )
                        } catch (e: Exception) { }
                    }
                    // The id comes from optInt("id"), which yields 0 when the response has no
                    // usable id, so callers receive 0 rather than null in that case. A null
                    // orderId is sent only from onError or the outer catch.
                    callback(orderId, null)
                }
                override fun onError(error: String) { callback(null, error) }
            })
        } catch (e: Exception) { callback(null, e.message) }
    }

    fun fetchOrders(callback: (List<Order>?, error: String?) -> Unit) {
        api.getOrders(object : CalteroApiClient.Callback<org.json.JSONArray> {
            override fun onSuccess(result: org.json.JSONArray) {
                val list = mutableListOf<Order>()
                val entities = mutableListOf<TailoringOrderEntity>()
                for (i in 0 until result.length()) {
                    // Elements that are not JSON objects are skipped, so list and entities stay
                    // the same length as each other.
                    result.optJSONObject(i)?.let { obj ->
                        val tailorJson = obj.optJSONObject("tailor")
                        val customerJson = obj.optJSONObject("customer")
                        
                        // First reference image, falling back to the order's own image fields
                        val ref_images = obj.optJSONArray("reference_images")
                        var firstImage = ""
                        // The first reference image may be an object or a bare string. For an
                        // object, the first clean value among url, image_url, image and file is
                        // used.
                        if (ref_images != null && ref_images.length() > 0) {
                            val imgObj = ref_images.optJSONObject(0)
                            firstImage = if (imgObj != null) {
                                imgObj.optCleanUrl("url", "image_url", "image", "file")
                            } else {
                                normalizeCalteroUrl(ref_images.optString(0, ""))
                            }
                        }
                        // When no reference image gave a URL, the order's own image fields are
                        // tried instead.
                        firstImage = firstImage.ifBlank { obj.optCleanUrl("image_url", "image", "imageUrl") }
                        
// Remaining days take priority, then final days, then suggested days, then 4. For example, with
// only "suggested_days": 10 present, days is 10 and the label is "ده روز".
val days = obj.optInt("remaining_days", obj.optInt("final_days", obj.optInt("suggested_days", 4)))

                        // Map integer to Persian string
                        val daysDisplay = when(days) {
                            1 -> "یک روز"
                            2 -> "دو روز"
                            3 -> "سه روز"
                            4 -> "چهار روز"
                            5 -> "پنج روز"
                            6 -> "شش روز"
                            7 -> "هفت روز"
                            10 -> "ده روز"
                            12 -> "دوازده روز"
                            14 -> "دو هفته"
                            else -> "$days روز"
                        }
                        
                        val orderObj = Order(
                            id = obj.optInt("id"),
                            code = obj.optCleanString("code", "NZ-${obj.optInt("id")}"),
                            status = obj.optCleanString("status", "pending"),
                            stage = obj.optCleanString("current_stage", obj.optCleanString("stage", "request")),
                            title = obj.optCleanString("title", "سفارش دوخت سنتی"),
                            description = obj.optCleanString("description", obj.optCleanString("model_description", "")),
                            price = obj.optInt("final_price", obj.optInt("suggested_price", 0)),
                            tailorName = UserNamingUtils.getDisplayName(tailorJson?.optCleanString("business_name"), tailorJson?.optCleanString("username")),
                            customerName = UserNamingUtils.getDisplayName(customerJson?.optCleanString("business_name"), customerJson?.optCleanString("username")),
                            imageUrl = firstImage,
                            createdAt = obj.optCleanString("created_at", ""),
                            statusDisplay = obj.optCleanString("status_display", ""),
                            stageDisplay = obj.optCleanString("stage_display", ""),
                            isPaid = obj.optBoolean("is_paid", false),
                            escrowHeld = obj.optInt("escrow_held", 0),
                            finalPrice = obj.optInt("final_price", 0),
                            trackingCode = obj.optCleanString("tracking_code", ""),
                            tailorAvatar = tailorJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            customerAvatar = customerJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            sampleImageUrl = firstImage,
                            clothingType = obj.optCleanString("clothing_type", "سرتوپ"),
                            city = obj.optCleanString("city", "زاهدان"),
                            daysLeft = daysDisplay,
                            isTailorVerified = tailorJson?.optBoolean("is_verified", true) ?: true,
                            isCustomerVerified = customerJson?.optBoolean("is_verified", true) ?: true,
                            suggestedPrice = obj.optInt("suggested_price", 0),
                            suggestedDays = obj.optInt("suggested_days", 7),
                            finalDays = obj.optInt("final_days", 7)
                        )
                        list.add(orderObj)
                        
                        // Map to Entity for DB
                        entities.add(TailoringOrderEntity(
                            id = orderObj.id,
                            code = orderObj.code,
                            customerId = customerJson?.optInt("id") ?: 0,
                            customerUsername = customerJson?.optString("username") ?: "",
                            customerAvatarUrl = customerJson?.optString("avatar", null),
                            tailorId = tailorJson?.optInt("id"),
                            tailorUsername = tailorJson?.optString("username"),
                            tailorAvatarUrl = tailorJson?.optString("avatar", null),
                            title = orderObj.title,
                            clothingType = obj.optString("clothing_type", ""),
                            modelDescription = obj.optString("model_description", ""),
                            measurementsJson = obj.optJSONObject("measurements")?.toString(),
                            color = obj.optString("color", null),
                            fabricType = obj.optString("fabric_type", null),
                            designDetails = obj.optString("design_details", null),
                            city = obj.optString("city", null),
                            neededBy = obj.optString("needed_by", null),
                            materialsProvider = obj.optString("materials_provider", "tailor"),
                            suggestedPrice = obj.optInt("suggested_price", 0),
                            suggestedDays = obj.optInt("suggested_days", 14),
                            tailorOfferPrice = obj.optInt("tailor_offer_price"),
                            tailorOfferDays = obj.optInt("tailor_offer_days"),
                            finalPrice = orderObj.price,
                            finalDays = obj.optInt("final_days", 14),
                            status = orderObj.status,
                            statusDisplay = obj.optString("status_display", "در جریان"),
                            currentStage = orderObj.stage,
                            stageDisplay = obj.optString("stage_display", "سوزن\u200cدوزی"),
                            isPaid = obj.optBoolean("is_paid", false),
                            escrowHeld = obj.optInt("escrow_held", 0),
                            deadline = obj.optString("deadline", null),
                            remainingDays = obj.optDouble("remaining_days", 0.0).toFloat(),
                            isOverdue = obj.optBoolean("is_overdue", false),
                            trackingCode = obj.optString("tracking_code", null),
                            createdAt = orderObj.createdAt,
                            updatedAt = obj.optString("updated_at", "")
                        ))
                    }
                }
                
                // The cache write is launched without awaiting it, so the callback below may run
                // before the rows are stored; this method never reads them back. Any exception
                // thrown by insertOrders is unhandled in this scope, and the SupervisorJob keeps
                // it from cancelling other launches.
                ioScope.launch {
                    db.tailoringOrderDao().insertOrders(entities)
                }
                
                callback(list, null)
            }
            override fun onError(error: String) { 
                // On network failure the cached orders are returned with a null error, so the
                // caller cannot tell cached data from fresh data. The error is passed on only when
                // the cache is empty. This callback runs on an IO dispatcher thread, not on the
                // thread of the API callback.
                ioScope.launch {
                    val cached = db.tailoringOrderDao().getAllOrdersSync()
                    if (cached.isNotEmpty()) {
                        callback(cached.map { it.toModel() }, null)
                    } else {
                        callback(null, error)
                    }
                }
            }
        })
    }

    /**
     * Fetches a single order's full details from the API and returns the raw JSONObject.
     */
    fun fetchOrderDetail(orderId: Int, callback: (JSONObject?, error: String?) -> Unit) {
        api.getOrderDetail(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    /** Fetches orders filtered by role and status. */
    fun fetchOrdersFiltered(
        role: String? = null,
        status: String? = null,
        callback: (List<Order>?, error: String?) -> Unit
    ) {
        api.getOrdersFiltered(role, status, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<Order>()
                for (i in 0 until result.length()) {
                    result.optJSONObject(i)?.let { obj ->
                        val tailorJson  = obj.optJSONObject("tailor")
                        val customerJson = obj.optJSONObject("customer")
                        val refImages = obj.optJSONArray("reference_images")
                        // This parses the image the same way as fetchOrders, but the results are
                        // not written to the local database.
                        var img = if (refImages != null && refImages.length() > 0) {
                            val imgObj = refImages.optJSONObject(0)
                            if (imgObj != null) {
                                imgObj.optCleanUrl("url", "image_url", "image", "file")
                            } else {
                                normalizeCalteroUrl(refImages.optString(0, ""))
                            }
                        } else ""
                        img = img.ifBlank { obj.optCleanUrl("image_url", "image", "imageUrl") }
                        // This uses the same days fallback chain and labels as fetchOrders.
                        val days = obj.optInt("remaining_days", obj.optInt("final_days", obj.optInt("suggested_days", 4)))
                        val daysDisplay = when(days) {
                            1 -> "یک روز"; 2 -> "دو روز"; 3 -> "سه روز"; 4 -> "چهار روز"
                            5 -> "پنج روز"; 6 -> "شش روز"; 7 -> "هفت روز"; 10 -> "ده روز"
                            12 -> "دوازده روز"; 14 -> "دو هفته"
                            else -> "$days روز"
                        }
                        list.add(Order(
                            id             = obj.optInt("id"),
                            code           = obj.optCleanString("code", "NZ-${obj.optInt("id")}"),
                            status         = obj.optCleanString("status", "pending"),
                            stage          = obj.optCleanString("current_stage", obj.optCleanString("stage", "request")),
                            title          = obj.optCleanString("title", "سفارش دوخت سنتی"),
                            description    = obj.optCleanString("description", ""),
                            price          = obj.optInt("final_price", obj.optInt("suggested_price", 0)),
                            tailorName     = UserNamingUtils.getDisplayName(tailorJson?.optCleanString("business_name"), tailorJson?.optCleanString("username")),
                            customerName     = UserNamingUtils.getDisplayName(customerJson?.optCleanString("business_name"), customerJson?.optCleanString("username")),
                            imageUrl       = img,
                            createdAt      = obj.optCleanString("created_at", ""),
                            statusDisplay  = obj.optCleanString("status_display", ""),
                            stageDisplay   = obj.optCleanString("stage_display", ""),
                            isPaid         = obj.optBoolean("is_paid", false),
                            escrowHeld     = obj.optInt("escrow_held", 0),
                            finalPrice     = obj.optInt("final_price", 0),
                            trackingCode   = obj.optCleanString("tracking_code", ""),
                            tailorAvatar   = tailorJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            customerAvatar   = customerJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            sampleImageUrl     = img,
                            clothingType   = obj.optCleanString("clothing_type", "سرتوپ"),
                            city           = obj.optCleanString("city", "زاهدان"),
                            daysLeft  = daysDisplay,
                            isTailorVerified = tailorJson?.optBoolean("is_verified", true) ?: true,
                            isCustomerVerified = customerJson?.optBoolean("is_verified", true) ?: true,
                            suggestedPrice = obj.optInt("suggested_price", 0),
                            suggestedDays  = obj.optInt("suggested_days", 7),
                            finalDays      = obj.optInt("final_days", 7)
                        ))
                    }
                }
                callback(list, null)
            }
            override fun onError(error: String) = callback(null, error)
        })
    }

    /** Fetches open orders, optionally filtered by city and clothing type. */
    fun fetchOpenOrders(
        city: String? = null,
        clothingType: String? = null,
        callback: (List<Order>?, error: String?) -> Unit
    ) {
        api.getOpenOrders(city, clothingType, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<Order>()
                for (i in 0 until result.length()) {
                    result.optJSONObject(i)?.let { obj ->
                        val customerJson = obj.optJSONObject("customer")
                        // Open orders have no tailor yet, so the tailor name is placeholder text
                        // and the avatar is empty.
                        val refImages = obj.optJSONArray("reference_images")
                        var img = if (refImages != null && refImages.length() > 0) {
                            val imgObj = refImages.optJSONObject(0)
                            if (imgObj != null) {
                                imgObj.optCleanUrl("url", "image_url", "image", "file")
                            } else {
                                normalizeCalteroUrl(refImages.optString(0, ""))
                            }
                        } else ""
                        img = img.ifBlank { obj.optCleanUrl("image_url", "image", "imageUrl") }
                        list.add(Order(
                            id             = obj.optInt("id"),
                            code           = obj.optCleanString("code", "NZ-${obj.optInt("id")}"),
                            status         = obj.optCleanString("status", "offered"),
                            stage          = obj.optCleanString("current_stage", "request"),
                            title          = obj.optCleanString("title", "سفارش آزاد"),
                            description    = obj.optCleanString("description", ""),
                            price          = obj.optInt("suggested_price", 0),
                            tailorName     = "در انتظار پیشنهاد خیاط",
                            customerName     = UserNamingUtils.getDisplayName(customerJson?.optCleanString("business_name"), customerJson?.optCleanString("username")),
                            imageUrl       = img,
                            createdAt      = obj.optCleanString("created_at", ""),
                            customerAvatar   = customerJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            tailorAvatar   = "",
                            sampleImageUrl     = img,
                            clothingType   = obj.optCleanString("clothing_type", "سرتوپ"),
                            city           = obj.optCleanString("city", "زاهدان"),
                            suggestedPrice = obj.optInt("suggested_price", 0),
                            suggestedDays  = obj.optInt("suggested_days", 0),
                            finalDays      = obj.optInt("final_days", 0)
                        ))
                    }
                }
                callback(list, null)
            }
            override fun onError(error: String) = callback(null, error)
        })
    }

    // ── ملزومات (Store) ──────────────────────────────────────────────────────

    /** Fetch orders as seller (asSeller=true) or buyer (asSeller=false) */
    fun fetchStoreOrders(
        asSeller: Boolean,
        status: String? = null,
        callback: (List<StoreOrder>?, error: String?) -> Unit
    ) {
        api.getStoreOrders(asSeller, status, object : CalteroApiClient.Callback<org.json.JSONArray> {
            override fun onSuccess(result: org.json.JSONArray) {
                val list = mutableListOf<StoreOrder>()
                for (i in 0 until result.length()) {
                    result.optJSONObject(i)?.let { obj ->
                        list.add(parseStoreOrderJson(obj))
                    }
                }
                callback(list, null)
            }
            // On error an empty list is passed together with the error, unlike the other fetch
            // methods, which pass null.
            override fun onError(error: String) = callback(emptyList(), error)
        })
    }

    /** Fetch single store order detail */
    fun fetchStoreOrderDetail(orderId: Int, callback: (StoreOrder?, error: String?) -> Unit) {
        api.getStoreOrderDetail(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The whole response object is parsed as one store order.
                callback(parseStoreOrderJson(result), null)
            }
            override fun onError(error: String) = callback(null, error)
        })
    }

    /** Update store order status */
    fun updateStoreOrderStatus(
        orderId: Int,
        newStatus: String,
        trackingCode: String? = null,
        callback: (Boolean, error: String?) -> Unit
    ) {
        api.updateStoreOrderStatus(orderId, newStatus, trackingCode, object : CalteroApiClient.Callback<JSONObject> {
            // Success is reported as soon as the API succeeds; the response body is not read.
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }



    fun cancelStoreOrder(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.cancelStoreOrder(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun payStoreOrderWithWallet(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.payStoreOrderWithWallet(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun deleteProduct(productId: Int, callback: (Boolean, String?) -> Unit) {
        api.deleteProduct(productId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    internal fun parseStoreOrderJson(obj: JSONObject): StoreOrder {
        val customer = obj.optJSONObject("customer")
        val detail = obj.optJSONObject("address_detail")
        val itemsArray = obj.optJSONArray("items")
        val items = mutableListOf<StoreOrderItem>()

        if (itemsArray != null) {
            for (i in 0 until itemsArray.length()) {
                // Array entries that are not objects are skipped rather than failing the whole
                // order.
                val item = itemsArray.optJSONObject(i) ?: continue
                items.add(
                    StoreOrderItem(
                        id = item.optInt("id"),
                        productId = item.optInt("product").takeIf { it > 0 },
                        productTitle = item.optString("product_title", "محصول فروشگاه"),
                        productImage = item.optString("product_image", ""),
                        quantity = item.optInt("quantity", 1),
                        price = item.optInt("price", 0)
                    )
                )
            }
        }

        return StoreOrder(
            id = obj.optInt("id"),
            code = obj.optString("code", "SP-${obj.optInt("id")}"),
            customerUsername = customer?.optCleanString("username", "") ?: "",
            customerFullName = com.caltero.app.ui.common.UserNamingUtils.getDisplayName(customer?.optCleanString("business_name"), customer?.optCleanString("username")),
            customerAvatar = customer?.optCleanUrl("avatar_url", "avatar") ?: "",
            customerPhone = customer?.optCleanString("phone_number", customer.optCleanString("phone", "")) ?: "",
            total = obj.optInt("total", 0),
            totalAmount = obj.optInt("total", 0),
            shippingCost = obj.optInt("shipping_cost", 0),
            status = obj.optString("status", "registered"),
            statusDisplay = obj.optString("status_display", "ثبت سفارش"),
            isPaid = obj.optBoolean("is_paid", false),
            trackingCode = obj.optString("tracking_code", ""),
            addressText = obj.optString("address_snapshot", detail?.optString("address", "") ?: ""),
            addressCity = detail?.optString("city", "") ?: "",
            postalCode = detail?.optString("postal_code", "") ?: "",
            recipientPhone = detail?.optString("landline", "") ?: "",
            refId = obj.optString("ref_id", ""),
            items = items,
            createdAt = obj.optString("created_at", ""),
            updatedAt = obj.optString("updated_at", "")
        )
    }



    fun fetchMyProducts(callback: (List<Product>, String?) -> Unit) {
        api.getMyProducts(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val products = mutableListOf<Product>()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    products.add(
                        Product(
                            id = obj.optInt("id"),
                            title = obj.optString("title", ""),
                            description = obj.optString("description", ""),
                            price = obj.optInt("price", 0),
                            imageUrl = obj.optCleanUrl("image", "image_url").ifEmpty { obj.optCleanUrl("featured_review_image") },
                            category = obj.optString("category", "store"),
                            stock = obj.optInt("stock", 0),
                            sellerUsername = obj.optString("seller_username", ""),
                            sellerAvatar = obj.optCleanUrl("seller_avatar"),
                            sellerPhone = obj.optString("contact_phone", obj.optString("contact_whatsapp", ""))
                        )
                    )
                }
                callback(products, null)
            }
            // On failure the list is always empty and never null, so callers can render it without
            // a null check.
            override fun onError(error: String) = callback(emptyList(), error)
        })
    }

    fun fetchNotificationsFull(kind: String = "all", callback: (List<NotificationItem>, String?) -> Unit) {
        api.getNotificationsFull(kind, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val items = mutableListOf<NotificationItem>()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    items.add(
                        NotificationItem(
                            id = obj.optInt("id"),
                            title = obj.optString("title", ""),
                            text = obj.optString("message", ""),
                            notificationType = obj.optString("kind", "general"),
                            isRead = obj.optBoolean("is_read", false),
                            createdAt = obj.optString("created_at", "")
                        )
                    )
                }
                callback(items, null)
            }
            override fun onError(error: String) = callback(emptyList(), error)
        })
    }

    fun markAllNotificationsRead(callback: (Boolean) -> Unit) {
        api.markAllNotificationsRead(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true)
            // The error text is dropped. Callers learn only that the request failed.
            override fun onError(error: String) = callback(false)
        })
    }

    // ── Tailor Dashboard & Judgement ──────────────────────────────
    fun fetchTailorDashboard(callback: (JSONObject?, String?) -> Unit) {
        api.getTailorDashboard(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    fun acceptTailorOrder(orderId: Int, finalPrice: Int, finalDays: Int, address: String, postalCode: String, contact: String, terms: String? = null, callback: (Boolean, String?) -> Unit) {
        api.acceptOrder(orderId, finalPrice, finalDays, address, postalCode, contact, terms, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun submitOrderProgress(orderId: Int, stage: String, percent: Int, text: String, currentStage: String? = null, callback: (Boolean, String?) -> Unit) {
        api.submitOrderProgress(orderId, stage, percent, text, currentStage, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun counterOfferOrder(orderId: Int, price: Int, days: Int, callback: (Boolean, String?) -> Unit) {
        api.counterOfferOrder(orderId, price, days, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun declineTailorOrder(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.declineOrder(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun confirmFabricReceived(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.confirmFabricReceived(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun fetchOrderMessages(orderId: Int, callback: (List<OrderMessageItem>, String?) -> Unit) {
        api.getOrderMessages(orderId, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<OrderMessageItem>()
                val myUsername = api.getCurrentUsername()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    val sender = obj.optJSONObject("sender")
                    // If the sender object exists but has no username, the result is "" and the
                    // flat sender_username field is not consulted. That fallback is used only when
                    // the sender object is absent.
                    val senderUsername = sender?.optCleanString("username", "") ?: obj.optCleanString("sender_username", "")
                    list.add(
                        OrderMessageItem(
                            id = obj.optInt("id"),
                            orderId = orderId,
                            senderUsername = senderUsername,
                            senderDisplayName = com.caltero.app.ui.common.UserNamingUtils.getDisplayName(sender?.optCleanString("business_name"), senderUsername),
                            senderAvatar = sender?.optCleanUrl("avatar_url", "avatar") ?: "",
                            text = obj.optCleanString("text", ""),
                            isMine = senderUsername.isNotBlank() && senderUsername == myUsername,
                            isRead = obj.optBoolean("is_read", false),
                            createdAt = obj.optCleanString("created_at", "")
                        )
                    )
                }
                callback(list, null)
            }

            override fun onError(error: String) = callback(emptyList(), error)
        })
    }

    fun sendOrderMessage(orderId: Int, text: String, callback: (OrderMessageItem?, String?) -> Unit) {
        api.sendOrderMessage(orderId, text, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val sender = result.optJSONObject("sender")
                // When the server omits the sender object, the message is credited to the current
                // user, which matches isMine = true below.
                val senderUsername = sender?.optCleanString("username", "") ?: api.getCurrentUsername()
                callback(
                    OrderMessageItem(
                        id = result.optInt("id"),
                        orderId = orderId,
                        senderUsername = senderUsername,
                        senderDisplayName = com.caltero.app.ui.common.UserNamingUtils.getDisplayName(sender?.optCleanString("business_name"), senderUsername),
                        senderAvatar = sender?.optString("avatar", "") ?: "",
                        text = result.optString("text", text),
                        isMine = true,
                        isRead = false,
                        createdAt = result.optString("created_at", "")
                    ),
                    null
                )
            }

            override fun onError(error: String) = callback(null, error)
        })
    }

    // ── Wallet ────────────────────────────────────────────────────
    fun fetchWalletSummary(callback: (JSONObject?, String?) -> Unit) {
        api.getWalletSummary(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    fun fetchWalletTransactions(callback: (List<WalletTransaction>, String?) -> Unit) {
        api.getWalletTransactions(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<WalletTransaction>()
                // Entities are collected in the same loop as the models so that one pass over the
                // response both feeds the UI and fills the cache.
                val entities = mutableListOf<com.caltero.app.data.local.entities.WalletTransactionEntity>()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    val t = WalletTransaction(
                        id = obj.optInt("id"),
                        amount = obj.optInt("amount", 0),
                        type = obj.optString("transaction_type", obj.optString("type", "deposit")),
                        description = obj.optString("description", "تراکنش مالی"),
                        createdAt = obj.optString("created_at", "")
                    )
                    list.add(t)
                    
                    entities.add(com.caltero.app.data.local.entities.WalletTransactionEntity(
                        id = t.id,
                        amount = t.amount,
                        transactionType = t.type,
                        description = t.description,
                        orderId = obj.optInt("order", 0).takeIf { it > 0 },
                        createdAt = t.createdAt
                    ))
                }
                
                // Save to Room in background
                ioScope.launch {
                    // Runs on the IO scope after the callback below may already have fired, so
                    // callers see the network list before the cache is written. A failed insert is
                    // not reported to the callback.
                    db.walletDao().insertTransactions(entities)
                }
                
                callback(list, null)
            }
            override fun onError(error: String) {
                // Fallback to Room if network fails
                ioScope.launch {
                    // Rebuilds models from cached rows, including the linked order id, which the
                    // network path never sets on WalletTransaction. Only the entity gets it, so an
                    // offline list can carry more detail than an online one.
                    val localTxs = db.walletDao().getAllTransactionsSync().map {
                        WalletTransaction(it.id, it.amount, it.transactionType, it.description, it.orderId, it.createdAt)
                    }
                    // The network error path may run off the main thread, and Room reads run on
                    // IO. Switching to Main keeps this callback on the same thread callers expect
                    // from the other callbacks.
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        // A cache hit hides the network error, so callers cannot tell stale data
                        // from fresh. The error is passed on only when nothing was cached, for
                        // example a first launch with no connection.
                        callback(localTxs, if (localTxs.isNotEmpty()) null else error)
                    }
                }
            }
        })
    }

    fun chargeWallet(amountRial: Int, callback: (JSONObject?, String?) -> Unit) {
        api.chargeWallet(amountRial, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    fun requestWithdraw(
        amountRial: Long,
        holderName: String,
        cardNumber: String,
        sheba: String,
        callback: (Boolean, String?) -> Unit
    ) {
        api.withdrawWallet(amountRial, holderName, cardNumber, sheba, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    /**
     * Card holder and card number default to empty strings, so a sheba-only withdrawal can be sent
     * through the same request.
     */
    fun withdrawWallet(
        amountRial: Long,
        holderName: String = "",
        cardNumber: String = "",
        sheba: String,
        callback: (Boolean, String?) -> Unit
    ) {
        requestWithdraw(amountRial, holderName, cardNumber, sheba, callback)
    }

    /**
     * A shorthand for a sheba-only withdrawal. It sends empty holder and card fields.
     */
    fun withdrawWallet(amountRial: Long, sheba: String, callback: (Boolean, String?) -> Unit) {
        requestWithdraw(amountRial, "", "", sheba, callback)
    }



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
                        mediaBaseUrl + otherAvatar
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
                        otherAvatar = fullAvatarUrl,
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
                    db.chatDao().insertChatRooms(entities)
                }
                callback(rooms, null)
            }
            override fun onError(error: String) {
                // On failure the callback runs on an IO thread, not on the thread that delivered
                // the API result. Callers touching UI must switch threads themselves.
                ioScope.launch {
                    val cached = db.chatDao().getAllChatRoomsSync().map { entity ->
                        ChatRoom(
                            id = entity.id,
                            otherUsername = entity.otherUsername,
                            otherAvatar = entity.otherAvatarUrl ?: "",
                            lastMessage = entity.lastMessageText ?: "",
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
        api.batchChatAction("delete", roomIds, forBoth, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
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
        api.batchChatAction("mark_read", roomIds, false, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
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
        api.batchChatAction("mark_unread", roomIds, false, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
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
                                           else if (rawAvatarUrl.isNotEmpty()) mediaBaseUrl + rawAvatarUrl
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
                        statusText = onlineStatus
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
                                         else if (rawFileUrl.isNotEmpty()) mediaBaseUrl + rawFileUrl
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
                        senderUsername = if (isMine) "من" else senderUsername,
                        text = obj.optString("text", ""),
                        fileUrl = resolvedFileUrl,
                        fileName = obj.optString("file_name", ""),
                        fileSize = obj.optLong("file_size", 0L),
                        fileType = fileType,
                        isVoice = isAudio,
                        isMe = isMine,
                        createdAt = createdAt,
                        replyToId = replyToId,
                        replyToSenderName = replyToSenderName,
                        replyToText = replyToText,
                        quoteJson = obj.optString("quote", null),
                        localSyncStatus = deliveryStatus,
                        senderId = senderId,
                        senderFullName = if (isMine) "من" else senderFullName,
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
                            senderUsername = senderUsername,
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
                            isMe = isMine,
                            localSyncStatus = deliveryStatus,
                            createdAt = message.createdAt,
                            clientUuid = clientUuid
                        )
                    )
                }
                // As with rooms, the callback does not wait for this insert to finish.
                ioScope.launch {
                    db.chatDao().insertMessages(entities)
                }
                callback(otherUserInfo, messages, null)
            }
            override fun onError(error: String) {
                ioScope.launch {
                    val cached = db.chatDao().getMessagesForRoomSync(chatRoomId).map { entity ->
                        ChatMessage(
                            id = entity.id,
                            senderUsername = if (entity.isMe) "من" else entity.senderUsername,
                            text = entity.text,
                            fileUrl = entity.fileUrl ?: "",
                            fileName = entity.fileName ?: "",
                            fileSize = entity.fileSize,
                            fileType = entity.fileType ?: "",
                            isVoice = entity.fileType == "audio" || entity.fileUrl?.endsWith(".m4a") == true || entity.fileUrl?.endsWith(".mp3") == true,
                            isMe = entity.isMe,
                            createdAt = entity.createdAt,
                            replyToId = entity.replyToId,
                            replyToSenderName = entity.replyToSenderName,
                            replyToText = entity.replyToText,
                            quoteJson = entity.quoteJson,
                            localSyncStatus = entity.localSyncStatus,
                            senderId = entity.senderId,
                            senderFullName = if (entity.isMe) "من" else entity.senderUsername,
                            isImage = entity.fileType == "image" || entity.fileUrl?.endsWith(".jpg") == true || entity.fileUrl?.endsWith(".png") == true,
                            isVideo = entity.fileType == "video" || entity.fileUrl?.endsWith(".mp4") == true,
                            isRead = entity.isRead,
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



    @JvmName("chatMessageOf")
    internal fun toChatMessage(entity: MessageEntity): ChatMessage = entity.toChatMessage()

    internal fun MessageEntity.toChatMessage(): ChatMessage {
        return ChatMessage(
            id = id,
            senderUsername = if (isMe) "من" else senderUsername,
            text = text,
            fileUrl = fileUrl.orEmpty(),
            fileName = fileName.orEmpty(),
            fileSize = fileSize,
            fileType = fileType.orEmpty(),
            isVoice = fileType == "audio",
            isMe = isMe,
            createdAt = createdAt,
            replyToId = replyToId,
            replyToSenderName = replyToSenderName,
            replyToText = replyToText,
            quoteJson = quoteJson,
            localSyncStatus = localSyncStatus,
            senderId = senderId,
            senderFullName = if (isMe) "من" else senderUsername,
            isImage = fileType == "image" || (fileUrl?.endsWith(".jpg", ignoreCase = true) == true) || (fileUrl?.endsWith(".png", ignoreCase = true) == true) || (fileUrl?.endsWith(".webp", ignoreCase = true) == true),
            isVideo = fileType == "video" || (fileUrl?.endsWith(".mp4", ignoreCase = true) == true) || (fileUrl?.endsWith(".mov", ignoreCase = true) == true),
            isRead = isRead,
            isEdited = isEdited,
            clientUuid = clientUuid
        )
    }

    fun getMessagesFlow(chatRoomId: Int): Flow<List<ChatMessage>> {
        return db.chatDao().getMessagesForRoom(chatRoomId).map { list ->
            list.map { it.toChatMessage() }
        }
    }

    fun getChatRoomsFlow(): Flow<List<ChatRoom>> {
        return db.chatDao().getAllChatRooms().map { list ->
            list.map { it.toChatRoom() }
        }
    }

    fun markRoomRead(chatRoomId: Int) {
        ioScope.launch {
            try {
                db.chatDao().markRoomMessagesRead(chatRoomId)
            } catch (_: Exception) { }
        }
        // The read and delivered calls to the server are sent at once, without waiting for the
        // local update to finish.
        markChatRead(chatRoomId)
        markChatDelivered(chatRoomId)
    }

    /** Optimistic send — returns a pending ChatMessage immediately; server confirms in background. */
    fun sendOptimisticMessage(
        chatRoomId: Int,
        text: String,
        replyTo: ChatMessage? = null,
        callback: ((ChatMessage?, String?) -> Unit)? = null
    ): ChatMessage {
        // Local ids are negative so a pending row cannot collide with a positive server id; the
        // value is the current millis mod 1e9, e.g. 1_700_000_123_456 gives -123_456.
        val tempId = (System.currentTimeMillis() % 1_000_000_000).toInt().let { -it }
        val clientUuid = java.util.UUID.randomUUID().toString()
        val now = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }.format(java.util.Date())

        val entity = MessageEntity(
            id = tempId,
            chatRoomId = chatRoomId,
            senderId = api.getCurrentUserId(),
            senderUsername = api.getCurrentUsername(),
            text = text,
            fileUrl = null,
            fileName = null,
            fileSize = 0,
            fileType = null,
            replyToId = replyTo?.id,
            replyToSenderName = replyTo?.senderFullName ?: replyTo?.senderUsername,
            replyToText = replyTo?.text,
            quoteJson = null,
            isRead = false,
            isEdited = false,
            isDeleted = false,
            localSyncStatus = 1,
            createdAt = now,
            isMe = true,
            clientUuid = clientUuid
        )
        val message = entity.toChatMessage()
        ioScope.launch(chatWriteDispatcher) {
            // The pending row is written before it is queued, so the UI flow shows it at once and
            // a failed send still has a row to mark.
            db.chatDao().insertMessage(entity)
            dispatchOutboxMessage(entity, callback)
        }
        return message
    }

    internal fun deleteLocalMessageById(id: Int) {
        try {
            // Raw SQL skips Room's change tracking, so the refresh call that follows is needed for
            // observing flows to emit.
            db.openHelper.writableDatabase.execSQL("DELETE FROM messages WHERE id = ?", arrayOf(id))
            db.invalidationTracker.refreshVersionsAsync()
        } catch (_: Exception) { }
    }

    internal fun updateLocalMessageStatus(id: Int, status: Int) {
        try {
            db.openHelper.writableDatabase.execSQL(
                "UPDATE messages SET localSyncStatus = ? WHERE id = ?",
                arrayOf(status, id)
            )
            db.invalidationTracker.refreshVersionsAsync()
        } catch (_: Exception) { }
    }

    fun dispatchOutboxMessage(
        entity: MessageEntity,
        callback: ((ChatMessage?, String?) -> Unit)? = null
    ) {
        val roomQueue = chatSendQueues.getOrPut(entity.chatRoomId) { ConcurrentLinkedQueue() }
        roomQueue.add(QueuedChatSend(entity, callback))
        drainChatSendQueue(entity.chatRoomId)
    }

    internal fun drainChatSendQueue(roomId: Int) {
        val inFlight = chatSendInFlight.getOrPut(roomId) { AtomicBoolean(false) }
        // Only one send per room runs at a time; a caller that loses the compare-and-set returns
        // and leaves its queued item for the running send's completion to pick up.
        if (!inFlight.compareAndSet(false, true)) return

        val next = chatSendQueues[roomId]?.poll()
        if (next == null) {
            inFlight.set(false)
            // Another thread may enqueue between the empty poll and clearing the flag, and its own
            // drain could have returned early on the flag, so the queue is checked again here.
            if (chatSendQueues[roomId]?.isNotEmpty() == true) {
                drainChatSendQueue(roomId)
            }
            return
        }

        // Runs after each send finishes, success or error, to release the room and start the next
        // queued item in order.
        val onDone = {
            inFlight.set(false)
            if (chatSendQueues[roomId]?.isNotEmpty() == true) {
                drainChatSendQueue(roomId)
            }
        }
        sendChatMessageNow(next, onDone)
    }

    private fun sendChatMessageNow(
        queued: QueuedChatSend,
        onComplete: () -> Unit
    ) {
        val entity = queued.entity
        val callback = queued.callback

        api.sendMessage(entity.chatRoomId, entity.text, entity.clientUuid, entity.replyToId, object :
            CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The server's id, time and read flag on the pending message's own fields.
                val serverMessage = entity.toChatMessage().copy(
                    id = result.optInt("id", entity.id),
                    createdAt = result.optString("created_at", entity.createdAt),
                    isRead = result.optBoolean("is_read", false)
                )
                ioScope.launch {
                    // The server copy is stored as synced (status 0) and keeps the local
                    // clientUuid so the pending row and the confirmed row can be matched.
                    val messageToSave = serverMessage.copy(localSyncStatus = 0, clientUuid = entity.clientUuid)
                    db.chatDao().insertMessage(messageToSave.toEntity(chatRoomId = entity.chatRoomId))
                    
                    // Sync any other missed messages to bridge gap
                    val lastSeenId = db.chatDao().getLastSeenMessageId(entity.chatRoomId) ?: 0
                    // A gap between the new id and the last seen id means messages arrived that
                    // this device has not stored, so a delta sync is started before the last seen
                    // id moves forward.
                    if (messageToSave.id > lastSeenId + 1) {
                        syncDeltaMessages(entity.chatRoomId) {
                            // Re-sync complete
                        }
                    }

                    // Persist last seen
                    db.openHelper.writableDatabase.execSQL(
                        "UPDATE chat_rooms SET lastSeenMessageId = ? WHERE id = ?",
                        arrayOf<Any>(messageToSave.id, entity.chatRoomId)
                    )
                    db.invalidationTracker.refreshVersionsAsync()

                    // The pending row lives under the negative temp id, so it is removed only
                    // after the server copy is saved, which keeps the message visible throughout.
                    deleteLocalMessageById(entity.id)
                    withContext(Dispatchers.Main) {
                        callback?.invoke(messageToSave, "")
                    }
                    // Called after the callback so the next send in this room starts only once
                    // this one is fully recorded.
                    onComplete()
                }
            }
            override fun onError(error: String) {
                // Status 2 marks the row as failed, which lets retryFailedMessage find it and send
                // it again.
                updateLocalMessageStatus(entity.id, 2)
                ioScope.launch(Dispatchers.Main) { callback?.invoke(entity.toChatMessage(), error) }
                onComplete()
            }
        })
    }

    fun retryFailedMessage(localMessageId: Int, callback: ((ChatMessage?, String?) -> Unit)? = null) {
        ioScope.launch {
            val entity = try {
                val cursor = db.openHelper.readableDatabase.query(
                    "SELECT chatRoomId FROM messages WHERE id = ? LIMIT 1",
                    arrayOf(localMessageId)
                )
                // A missing row ends the retry quietly; the cursor is closed on both paths.
                val roomId = if (cursor.moveToFirst()) cursor.getInt(0) else { cursor.close(); return@launch }
                cursor.close()
                db.chatDao().getMessagesForRoomSync(roomId).firstOrNull { it.id == localMessageId }
            } catch (_: Exception) { null } ?: return@launch
            // Set back to pending before sending so the UI leaves the failed state while the retry
            // is in flight.
            updateLocalMessageStatus(localMessageId, 1)
            dispatchOutboxMessage(entity.copy(localSyncStatus = 1), callback)
        }
    }

    fun markChatRead(chatRoomId: Int, callback: ((Boolean) -> Unit)? = null) {
        api.markChatRead(chatRoomId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback?.invoke(true) }
            override fun onError(error: String) { callback?.invoke(false) }
        })
    }

    fun markChatDelivered(chatRoomId: Int, callback: ((Boolean) -> Unit)? = null) {
        api.markChatDelivered(chatRoomId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback?.invoke(true) }
            override fun onError(error: String) { callback?.invoke(false) }
        })
    }

    fun openChatRoom(userId: Int? = null, username: String, callback: (ChatRoom?, String) -> Unit) {
        // A null user id is sent as 0 and the room is then looked up by username.
        api.openChatRoom(userId ?: 0, username, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val chatRoom = result
                try {
                    val id = chatRoom.optInt("id")
                    val unreadCount = chatRoom.optInt("unreadCount", 0)
                    val serverLastMessage = chatRoom.optString("last_message", "")
                    val room = ChatRoom(
                        id = id,
                        otherUserId = userId ?: 0,
                        otherUsername = username,
                        unreadCount = unreadCount,
                        lastMessage = serverLastMessage
                    )
                    callback(room, "")
                } catch (e: Exception) {
                    callback(null, "Open Error: ${e.localizedMessage}")
                }
            }
            override fun onError(error: String) { callback(null, error) }
        })
    }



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
                fetchChatRoomDetails(chatRoomId) { _, msgs, error ->
                    if (error == null) {
                        callback?.invoke(msgs.size)
                    } else {
                        callback?.invoke(-1)
                    }
                }
                return@launch
            }

            api.getMessagesDelta(chatRoomId, maxServerId, SyncDeltaMessagesCallback(this@CalteroRepository, chatRoomId, callback))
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
        api.sendMessageWithFile(chatRoomId, caption, file, SendFileMessageCallback(file, caption, this, callback, chatRoomId))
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
            api.editMessage(messageId, sanitized, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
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
            
            val apiCallback = object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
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
                    val senderName = senderObj?.optCleanString("username")?.takeIf { it.isNotBlank() }
                    val senderAvatar = senderObj?.optCleanUrl("avatar_url", "avatar")?.takeIf { it.isNotBlank() }
                    
                    val postSlug = obj.optCleanString("post_slug").takeIf { it.isNotBlank() }
                    // The order is null only when the key is absent or holds JSON null. Otherwise
                    // it is read as an integer.
                    val order = if (obj.has("order") && !obj.isNull("order")) obj.optInt("order") else null
                    
                    items.add(
                        NotificationItem(
                            id = id,
                            notificationType = type,
                            senderUsername = senderName,
                            senderAvatarUrl = senderAvatar,
                            text = text,
                            postSlug = postSlug,
                            orderId = order,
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
                            NotificationItem(it.id, it.notificationType, it.senderUsername, it.senderAvatarUrl, it.text, it.postSlug, it.orderId, it.isRead, it.createdAt)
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

    // Cart – in-memory only

    fun getCartItems(): List<CartItem> = synchronized(inMemoryCart) {
        // Items are copied under the lock so callers can read or change them without racing the
        // mutators below or editing the shared cart.
        inMemoryCart.map { it.copy() }
    }

    fun addToCart(product: Product, quantity: Int = 1) {
        synchronized(inMemoryCart) {
            val existing = inMemoryCart.find { it.product.id == product.id }
            // Adding a product already in the cart merges into its line by id instead of creating
            // a duplicate; quantities are summed, so adding 2 then 3 gives 5.
            if (existing != null) { existing.quantity += quantity }
            else { inMemoryCart.add(CartItem(product, quantity)) }
        }
    }

    fun updateCartQuantity(productId: Int, quantity: Int) {
        synchronized(inMemoryCart) {
            // Zero or negative quantity removes the line; a positive quantity for an id not in the
            // cart is ignored rather than added.
            if (quantity <= 0) inMemoryCart.removeAll { it.product.id == productId }
            else inMemoryCart.find { it.product.id == productId }?.quantity = quantity
        }
    }

    fun removeFromCart(productId: Int) {
        synchronized(inMemoryCart) {
            inMemoryCart.removeAll { it.product.id == productId }
        }
    }

    fun clearCart() = synchronized(inMemoryCart) { inMemoryCart.clear() }

    // Store/Products
    fun fetchProducts(category: String? = null, callback: (List<Product>, String?) -> Unit) {
        api.getProducts(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val products = mutableListOf<Product>()
                val entities = mutableListOf<ProductEntity>()
                
                for (i in 0 until result.length()) {
                    // Non-object entries are skipped, so the result may be shorter than the array.
                    val obj = result.optJSONObject(i) ?: continue
                    // A missing id becomes 0, and such items are still kept and cached.
                    val id = obj.optInt("id")
                    val title = obj.optCleanString("title", "محصول دست‌دوز")
                    val desc = obj.optCleanString("description", "")
                    val price = obj.optInt("price", 0)
                    val cat = obj.optCleanString("category", "clothing")
                    val img = obj.optCleanUrl("image_url", "image", "imageUrl")
                    val stock = obj.optInt("stock", 1)
                    
                    // Seller data may arrive nested under "seller" or "user", or flattened as
                    // seller_username and a numeric "seller" field.
                    val sellerObj = obj.optJSONObject("seller") ?: obj.optJSONObject("user")
                    val sellerUser = sellerObj?.optCleanString("username", "") ?: obj.optCleanString("seller_username", "")
                    // When "seller" is a plain number rather than an object, it is read as the
                    // seller id.
                    val sellerId = if (sellerObj != null) sellerObj.optInt("id", 0) else obj.optInt("seller", 0)
                    val sellerName = UserNamingUtils.getDisplayName(
                        sellerObj?.optCleanString("business_name"), 
                        sellerUser
                    )
                    val sellerAvatar = sellerObj?.optCleanUrl("avatar_url", "avatar") ?: ""
                    // Business phone wins, then phone_number, then empty; the fallback is
                    // evaluated eagerly even when business_phone is present.
                    val sellerPhone = sellerObj?.optCleanString("business_phone", sellerObj.optCleanString("phone_number", "")) ?: ""
                    // An absent seller object or flag counts as verified.
                    val sellerVerified = sellerObj?.optBoolean("is_verified", true) ?: true
                    
                    products.add(Product(
                        id = id,
                        title = title,
                        description = desc,
                        price = price,
                        category = cat,
                        imageUrl = img,
                        stock = stock,
                        sellerName = sellerName,
                        sellerAvatar = sellerAvatar,
                        sellerUsername = sellerUser,
                        sellerPhone = sellerPhone,
                        sellerIsVerified = sellerVerified,
                        isActive = obj.optBoolean("is_active", true),
                        createdAt = obj.optCleanString("created_at", ""),
                    ))
                    
                    // The cached copy keeps the seller id and raw business name so the cache
                    // fallback can rebuild a display name; blank names and empty image urls are
                    // stored as null.
                    entities.add(ProductEntity(
                        id = id,
                        sellerId = sellerId,
                        sellerUsername = sellerUser,
                        sellerBusinessName = sellerObj?.optCleanString("business_name")?.takeIf { it.isNotBlank() },
                        title = title,
                        description = desc,
                        price = price,
                        category = cat,
                        imageUrl = img.takeIf { it.isNotEmpty() },
                        stock = stock,
                        isActive = true,
                        createdAt = obj.optString("created_at", "")
                    ))
                }
                
                // Caching runs in the background and is not awaited, so the callback may fire
                // before the cache is written.
                ioScope.launch { sync.saveProductEntities(entities) }
                callback(products, null)
            }
            override fun onError(error: String) {
                // Fallback to cache
                ioScope.launch {
                    val cachedList = sync.productDao.getAllProducts().map { entity ->
                        Product(
                            id = entity.id,
                            title = entity.title,
                            description = entity.description,
                            price = entity.price,
                            category = entity.category,
                            imageUrl = entity.imageUrl ?: "",
                            stock = entity.stock,
                            sellerName = entity.sellerBusinessName ?: entity.sellerUsername ?: "فروشگاه نظهوا",
                            sellerUsername = entity.sellerUsername,
                            isActive = entity.isActive,
                            createdAt = entity.createdAt
                        )
                    }
                    // The error is passed through only when the cache is empty too; with cached
                    // items the failure is hidden and stale data is shown as a success.
                    callback(cachedList, if (cachedList.isEmpty()) error else null)
                }
            }
        })
    }

    /**
     * Each pair is productId to quantity; the cart is cleared only after the server accepts the
     * order.
     */
    fun checkoutStoreOrder(items: List<Pair<Int, Int>>, address: String, phone: String, callback: (Boolean, String?) -> Unit) {
        val body = JSONObject()
        val itemsArray = JSONArray()
        items.forEach { (productId, qty) ->
            itemsArray.put(JSONObject().apply {
                put("product", productId)
                put("quantity", qty)
            })
        }
        body.put("items", itemsArray)
        body.put("shipping_address", address)
        body.put("phone", phone)
        api.checkoutStoreCart(body, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { clearCart(); callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun checkoutStoreOrderFull(
        items: List<Pair<Int, Int>>,
        addressId: Int? = null,
        recipientName: String = "",
        phone: String = "",
        city: String = "",
        postalCode: String = "",
        addressText: String = "",
        payMethod: String = "wallet",
        callback: (orderId: Int?, isPaid: Boolean, error: String?) -> Unit
    ) {
        val body = JSONObject()
        val itemsArray = JSONArray()
        items.forEach { (productId, qty) ->
            itemsArray.put(JSONObject().apply {
                put("product", productId)
                put("quantity", qty)
            })
        }
        body.put("items", itemsArray)
        // Zero or negative ids are treated as no saved address, and the inline fields below are
        // sent instead.
        if (addressId != null && addressId > 0) {
            body.put("address_id", addressId)
        }
        body.put("recipient_name", recipientName)
        body.put("phone", phone)
        body.put("city", city)
        body.put("postal_code", postalCode)
        body.put("shipping_address", addressText)
        // The same text goes under both keys, so either field name the server expects is filled.
        body.put("address", addressText)
        body.put("pay_method", payMethod)

        api.checkoutStoreCart(body, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The local cart is emptied on any success, even when the reply carries no order
                // id.
                clearCart()
                // "id" is preferred, then "order_id"; a value of 0 or below yields null, e.g.
                // {"order_id": 12} gives 12 and {} gives null.
                val oid = result.optInt("id", result.optInt("order_id", 0)).takeIf { it > 0 }
                // Either an explicit is_paid flag or a status of "paid" marks the order paid.
                val paid = result.optBoolean("is_paid", false) || result.optString("status") == "paid"
                callback(oid, paid, null)
            }
            override fun onError(error: String) { callback(null, false, error) }
        })
    }

    // Address Book
    fun getUserAddresses(callback: (JSONArray?, String?) -> Unit) {
        api.getUserAddresses(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) { callback(result, null) }
            override fun onError(error: String) { callback(null, error) }
        })
    }

    fun addUserAddress(body: JSONObject, callback: (JSONObject?, String?) -> Unit) {
        api.addUserAddress(body, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(result, null) }
            override fun onError(error: String) { callback(null, error) }
        })
    }

    fun deleteUserAddress(addressId: Int, callback: (Boolean, String?) -> Unit) {
        api.deleteUserAddress(addressId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    // Avatar
    fun uploadAvatar(imageFile: File, callback: (JSONObject?, String?) -> Unit) {
        api.uploadAvatar(imageFile, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(result, null) }
            override fun onError(error: String) { callback(null, error) }
        })
    }

    /**
     * Uploads the picked image as the new avatar and returns its URL (the profile editor's call, on
     * a worker coroutine); a failed upload throws with the server's message.
     */
    suspend fun uploadAvatar(context: Context, uri: Uri): String {
        val file = File(context.cacheDir, "avatar_upload.jpg")
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            ?: throw IllegalArgumentException("تصویر انتخاب‌شده خوانده نشد")
        val result = await<JSONObject> { api.uploadAvatar(file, it) }.getOrThrow()
        return result.optCleanUrl("avatar_url", "avatar")
    }

    /**
     * Saves the profile editor's fields; a failure throws with the server's message. The avatar is
     * already on the server (uploadAvatar sends the file), so its URL is not written again.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun updateUserProfile(bizName: String, bio: String, cityName: String, provinceName: String, avatar: String) {
        val body = JSONObject()
            .put("business_name", bizName)
            .put("bio", bio)
            .put("city", cityName)
            .put("province", provinceName)
        await<JSONObject> { api.updateProfile(body, it) }.getOrThrow()
    }

    /** Buys a premium plan with "wallet" or "gateway" payment. */
    suspend fun purchasePremiumWithMethod(planType: String, paymentMethod: String): Result<JSONObject> =
        await { api.subscribePremium(planType, paymentMethod, it) }

    /** The wallet balance as the server keeps it. */
    suspend fun getWalletBalance(): Result<Long> =
        await<JSONObject> { api.getWalletSummary(it) }.map { it.optLong("balance", 0L) }

    /** Starts an online wallet charge of [amountToman] and hands back the bank gateway's URL. */
    fun processOnlineCharge(amountToman: Int, callback: (String?, String?) -> Unit) {
        chargeWallet(amountToman * 10) { result, error ->
            val url = result?.optCleanString("payment_url")?.ifBlank { result.optCleanString("gateway_url") }
            callback(url?.takeIf { it.isNotBlank() }, error)
        }
    }

    /** Waits for one API callback: its result, or a failure carrying the server's message. */
    private suspend fun <T> await(call: (CalteroApiClient.Callback<T>) -> Unit): Result<T> =
        suspendCancellableCoroutine { cont ->
            call(object : CalteroApiClient.Callback<T> {
                override fun onSuccess(result: T) = cont.resume(Result.success(result))
                override fun onError(error: String) = cont.resume(Result.failure(Exception(error)))
            })
        }

    // Security
    fun changePassword(oldPass: String, newPass: String, callback: (Boolean, String?) -> Unit) {
        api.changePassword(oldPass, newPass, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun logoutAllDevices(callback: (Boolean, String?) -> Unit) {
        api.logoutAllDevices(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun deletePost(postId: Int, callback: (Boolean, String?) -> Unit) {
        api.deletePost(postId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    // KYC & Verification
    fun submitKycVerification(nationalCode: String, nationalAddress: String, cardImage: File?, callback: (Boolean, String?) -> Unit) {
        api.submitKycVerification(nationalCode, nationalAddress, cardImage, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    // Fraud Reports
    fun submitFraudReport(suspectId: Int, orderId: Int?, title: String, description: String, attachments: List<String>, callback: (Boolean, String?) -> Unit) {
        api.submitFraudReport(suspectId, orderId, title, description, attachments, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    // Global Search
    fun globalSearch(query: String, callback: (JSONObject?, String?) -> Unit) {
        api.globalSearch(query, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(result, null) }
            override fun onError(error: String) { callback(null, error) }
        })
    }

    // Production Integration (Seller / Packer Workflows)
    fun getOrdersFiltered(role: String? = null, status: String? = null, callback: (List<JSONObject>, String?) -> Unit) {
        api.getOrdersFiltered(role, status, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                // Non-object entries are dropped; on error an empty list comes with the message,
                // so callers must check the error to tell failure from no orders.
                callback((0 until result.length()).mapNotNull { result.optJSONObject(it) }, null)
            }
            override fun onError(error: String) { callback(emptyList(), error) }
        })
    }

    fun requestOrderInfo(orderId: Int, note: String, callback: (Boolean, String?) -> Unit) {
        api.requestOrderInfo(orderId, note, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun markOrderReadyForShipping(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.markReadyForShipping(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun shipOrder(orderId: Int, method: String, carrier: String, trackingCode: String, callback: (Boolean, String?) -> Unit) {
        api.shipOrder(orderId, method, carrier, trackingCode, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    /**
     * Pairs a queued message with its optional completion callback.
     */
    private data class QueuedChatSend(
        val entity: MessageEntity,
        val callback: ((ChatMessage?, String?) -> Unit)?
    )
}

/** A failed send of a queued chat message: marked failed in Room and reported (SendChatMessageNowCallback). */
internal suspend fun handleSendChatMessageError(
    repository: CalteroRepository,
    pendingEntity: MessageEntity,
    onComplete: () -> Unit,
    callback: ((ChatMessage?, String?) -> Unit)?,
    error: String
) = repository.sendChatMessageNowOnError(pendingEntity, onComplete, callback, error)
