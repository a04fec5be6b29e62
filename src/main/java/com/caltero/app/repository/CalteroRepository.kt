package com.caltero.app.repository

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.CalteroDatabase
import com.caltero.app.data.local.entities.StoryEntity
import com.caltero.app.models.CartItem
import com.caltero.app.models.Comment
import com.caltero.app.models.Post
import com.caltero.app.models.Story
import com.caltero.app.models.User
import com.caltero.app.sync.CalteroSyncManager
import com.caltero.app.sync.CalteroSyncScheduler
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.extractUserBadgeType
import com.caltero.app.ui.common.isStoryWithin24Hours
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Repository that routes data between the API and the Room cache:
 *   - Online  → fetch fresh from API, refresh Room cache, return
 *   - Offline → return Room cached data
 *   - Mutations (like/save) → update Room immediately, then call the API
 */
class CalteroRepository(private val context: Context) {

    private val api = CalteroApiClient.getInstance(context)
    private val sync = CalteroSyncManager.getInstance(context)
    private val db = CalteroDatabase.getInstance(context)

    // Repository-level coroutine scope (dispatcher IO) for database calls
    internal val ioScope = CoroutineScope(Dispatchers.IO)
    internal val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        // shared across all repository instances for the current app session
        private val inMemoryCart: MutableList<CartItem> = Collections.synchronizedList(mutableListOf())
    }

    // Offline Chat Send Queue
    private data class QueuedChatSend(
        val recipientId: Int,
        val message: String?,
        val replyToId: Int? = null,
        val media: android.net.Uri? = null,
        val callback: (Boolean)->Unit
    )

    /**
     * Keyed by recipient id, so each conversation has its own queue and its own in-flight flag.
     */
    private val chatSendQueues = ConcurrentHashMap<Int, ConcurrentLinkedQueue<QueuedChatSend>>()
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
                    phone = result.optString("phone_number", result.optString("phone", "")),
                    bio = "",
                    businessName = "",
                    avatarUrl = result.optCleanUrl("avatar_url", "avatar"),
                    isVerified = isVerified,
                    isTailorVerified = isTailorVerified,
                    isPremium = isPremium,
                    userType = result.optString("user_type", "customer"),
                    businessCategory = result.optCleanString("business_name"),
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

        api.getPosts(page, category, object : CalteroApiClient.Callback<List<Post>> {
            override fun onSuccess(result: List<Post>) {
                // Caches every fetched page under the requested category, so the page 1 cache read
                // can later return posts fetched on other pages.
                ioScope.launch {
                    db.postDao().insertAll(result.map { it.toEntity(category) })
                }
                mainHandler.post {
                    if (completed.compareAndSet(false, true)) callback(result, null)
                }
            }
            override fun onError(error: String) {
                // If the cache has already answered, the error is dropped so the caller never gets
                // an error after posts are on screen.
                if (!completed.compareAndSet(false, true)) return
                // Fallback to Room before showing network error
                ioScope.launch {
                    // The same first 20 cached rows are read again here, because the page 1 cache
                    // read may not have run (page > 1) or may have found nothing.
                    val cached = db.postDao().getPosts(category, 20, 0).first()
                    mainHandler.post {
                        if (cached.isNotEmpty()) callback(cached.map { entityToPost(it) }, null)
                        else callback(null, error)
                    }
                }
            }
        })
    }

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
        api.toggleLikePost(postId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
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

        api.toggleSavePost(postId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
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
        api.getComments(postId, object : CalteroApiClient.Callback<List<Comment>> {
            override fun onSuccess(result: List<Comment>) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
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
                        authorUsername = resolvedUsername,
                        authorDisplayName = resolvedDisplayName,
                        authorAvatarUrl = resolvedAvatarUrl,
                        mediaUrl = resolvedMediaUrl,
                        caption = storyObject.optCleanString("caption", ""),
                        isViewed = storyObject.optBoolean("viewed_by_me", storyObject.optBoolean("is_viewed", false)),
                        createdAt = createdAt,
                        expiresAt = expiresAt,
                        badgeType = resolvedBadgeType,
                        isVerified = isVerified,
                        isTailorVerified = isTailorVerified,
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

}
