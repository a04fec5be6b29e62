package com.caltero.app.core

import kotlin.Result
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    private lateinit var client: OkHttpClient

    fun analyzePattern(
        imageFile: AndroidUtilities.PickedFileData?,
        width: Int,
        height: Int,
        hint: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // With an image, the request goes as multipart and the width, height and hint are sent as
        // string form fields. Without one, it is a JSON body with numeric width and height. Both
        // use auth = false.
        if (imageFile != null) {
            postMultipart(
                path = "pattern/analyze/",
                fields = mapOf(
                    "image_width" to width.toString(),
                    "image_height" to height.toString(),
                    "hint" to hint.trim()
                ),
                files = listOf(
                    MultipartFilePart(
                        fieldName = "image",
                        fileName = imageFile.fileName,
                        mimeType = imageFile.mimeType,
                        bytes = imageFile.bytes
                    )
                ),
                auth = false,
                onDone = onDone
            )
        } else {
            val body = JSONObject()
                .put("image_width", width)
                .put("image_height", height)
                .put("hint", hint.trim())
            postJson("pattern/analyze/", body, auth = false, onDone = onDone)
        }
    }

    /**
     * This overload always takes the JSON branch, because it passes a null image.
     */
    fun analyzePattern(width: Int, height: Int, hint: String, onDone: (Result<JSONObject>) -> Unit) {
        analyzePattern(null, width, height, hint, onDone)
    }

    fun fetchAiConversations(onDone: (Result<List<AiConversationDto>>) -> Unit) {
        // A missing "results" array gives an empty list, not a failure. getJSONObject throws on an
        // entry that is not an object, and mapCatching turns that into a failed Result for the
        // whole list.
        getJson("ai/personal/conversations/", auth = true) { result ->
            onDone(result.mapCatching { json ->
                val data = json.optJSONArray("results") ?: JSONArray()
                (0 until data.length()).map { i ->
                    val o = data.getJSONObject(i)
                    // When the summary is missing, the Persian word for "conversation" is used.
                    AiConversationDto(o.optIntSafe("id"), o.optStr("summary","گفتگو"), o.optStr("created_at"))
                }
            })
        }
    }

    fun fetchAiMessages(convId: Int, onDone: (Result<List<AiMessageDto>>) -> Unit) {
        // A missing "messages" array gives an empty list. Each message's role defaults to
        // "assistant" when absent.
        getJson("ai/personal/conversations/$convId/", auth = true) { result ->
            onDone(result.mapCatching { json ->
                val data = json.optJSONArray("messages") ?: JSONArray()
                (0 until data.length()).map { i ->
                    val o = data.getJSONObject(i)
                    AiMessageDto(o.optStr("role","assistant"), o.optStr("content",""), o.optStr("created_at"))
                }
            })
        }
    }

    fun sendAiChat(message: String, conversationId: Int = 0, onDone: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().put("message", message.trim())
        // A conversationId of 0 or below leaves conversation_id out of the body. The default
        // therefore sends no conversation id at all.
        if (conversationId > 0) body.put("conversation_id", conversationId)
        postJson("ai/personal/chat/", body, onDone = onDone)
    }

    fun parseUserDto(u: JSONObject): UserDto {
        // business_name wins for displayName, and display_name is only read when business_name is
        // blank.
        val bizName = u.optStr("business_name").ifBlank { u.optStr("display_name") }
        return UserDto(
            id = u.optIntSafe("id"),
            username = u.optStr("username"),
            displayName = bizName,
            firstName = u.optStr("first_name"),
            lastName = u.optStr("last_name"),
            phoneNumber = u.optStr("phone_number"),
            avatarUrl = AndroidUtilities.resolveMediaUrl(u.optStr("avatar_url").ifBlank { u.optStr("avatar") }),
            bio = u.optStr("bio"),
            city = u.optStr("city"),
            province = u.optStr("province"),
            isVerified = u.optBoolSafe("is_verified") || u.optBoolSafe("is_tailor_verified"),
            isTailorVerified = u.optBoolSafe("is_tailor_verified"),
            isVerifiedSeller = u.optBoolSafe("is_seller_verified") || u.optBoolSafe("is_verified_seller"),
            isPremium = u.optBoolSafe("is_premium"),
            badgeType = u.optStr("badge_type"),
            badgeUrl = AndroidUtilities.resolveMediaUrl(u.optStr("badge_url")),
            badgeTitle = u.optStr("badge_title"),
            followersCount = u.optIntSafe("followers_count", u.optIntSafe("followers", 0)),
            followingCount = u.optIntSafe("following_count", u.optIntSafe("following", 0)),
            totalPosts = u.optIntSafe("total_posts", u.optIntSafe("posts", 0)),
            totalProducts = u.optIntSafe("total_products", u.optIntSafe("products", 0)),
            rating = u.optDoubleSafe("rating", 5.0).toFloat(),
            ratingsCount = u.optIntSafe("ratings_count", 0),
            completedOrdersCount = u.optIntSafe("successful_orders_count", u.optIntSafe("completed_orders", 0)),
            totalOrdersCount = u.optIntSafe("total_orders", u.optIntSafe("total_orders_count", 0)),
            activeOrdersCount = u.optIntSafe("active_orders", 0),
            walletBalance = u.optLongSafe("wallet_balance", 0L),
            isFollowing = u.optBoolSafe("is_following", false),
            isOnline = u.optBoolSafe("is_online", false),
            onlineStatusText = if (u.optBoolSafe("is_online")) "آنلاین"
                               else u.optStr("last_seen_at").takeIf { it.isNotBlank() }?.let { "آخرین بازدید ${AndroidUtilities.formatRelativeTimePersian(it)}" } ?: "",
            verificationStatus = u.optStr("verification_status", "unverified"),
            profileVisibility = u.optStr("profile_visibility", "everyone"),
            bioVisibility = u.optStr("bio_visibility", "everyone"),
            phoneVisibility = u.optStr("phone_visibility", "nobody"),
            showRealName = u.optBoolSafe("show_real_name", false),
            twoFactorEnabled = u.optBoolSafe("two_factor_enabled", false),
            premiumUntil = u.optStr("premium_until"),
            nationalCode = u.optStr("national_code"),
            nationalAddress = u.optStr("national_address")
        )
    }

    fun parseProfileDetailDto(obj: JSONObject): ProfileDetailDto {
        // The profile may come nested under "user" or as a flat object, so the whole object is
        // parsed as the user when "user" is absent.
        val userObj = obj.optJSONObject("user") ?: obj
        // An empty stats object makes every stats lookup below fall back to the parsed user's
        // values.
        val statsObj = obj.optJSONObject("stats") ?: JSONObject()
        val baseUser = parseUserDto(userObj)

        val postsArr = obj.optJSONArray("posts") ?: JSONArray()
        val posts = (0 until postsArr.length()).map { parsePostDto(postsArr.getJSONObject(it)) }

        val productsArr = obj.optJSONArray("products") ?: JSONArray()
        val products = (0 until productsArr.length()).map { parseProductDto(productsArr.getJSONObject(it)) }

        val storiesArr = obj.optJSONArray("stories") ?: JSONArray()
        val stories = (0 until storiesArr.length()).map { parseStoryDto(storiesArr.getJSONObject(it)) }

        val ratingsArr = obj.optJSONArray("recent_ratings") ?: JSONArray()
        val ratings = (0 until ratingsArr.length()).map {
            val r = ratingsArr.getJSONObject(it)
            UserRatingDto(
                id = r.optStr("id", it.toString()),
                score = r.optIntSafe("score", 5),
                comment = r.optStr("comment"),
                customerUsername = r.optStr("customer_username"),
                customerName = r.optStr("customer_name").ifBlank { r.optStr("customer_username") },
                customerAvatar = AndroidUtilities.resolveMediaUrl(r.optStr("customer_avatar")),
                craftType = r.optStr("craft_type", "سوزن\u200cدوزی"),
                createdAt = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at"))
            )
        }

        // Values from the "stats" object override the user's own counts
        val finalUser = baseUser.copy(
            followersCount = statsObj.optIntSafe("followers", baseUser.followersCount),
            followingCount = statsObj.optIntSafe("following", baseUser.followingCount),
            totalPosts = statsObj.optIntSafe("posts", baseUser.totalPosts),
            totalProducts = statsObj.optIntSafe("products", baseUser.totalProducts),
            rating = statsObj.optDoubleSafe("rating", baseUser.rating.toDouble()).toFloat(),
            ratingsCount = statsObj.optIntSafe("ratings_count", baseUser.ratingsCount),
            isFollowing = obj.optBoolSafe("is_following", baseUser.isFollowing)
        )

        // is_me from the server wins. Otherwise the user counts as me only when the ids match and
        // currentUserId is positive, so an unknown id of 0 never matches.
        return ProfileDetailDto(
            user = finalUser,
            isMe = obj.optBoolSafe("is_me", baseUser.id == currentUserId && currentUserId > 0),
            isFollowing = obj.optBoolSafe("is_following", baseUser.isFollowing),
            followersCount = statsObj.optIntSafe("followers", baseUser.followersCount),
            followingCount = statsObj.optIntSafe("following", baseUser.followingCount),
            postsCount = statsObj.optIntSafe("posts", posts.size),
            productsCount = statsObj.optIntSafe("products", products.size),
            completedOrdersCount = statsObj.optIntSafe("completed_orders", baseUser.completedOrdersCount),
            activeOrdersCount = statsObj.optIntSafe("active_orders", 0),
            totalOrdersCount = statsObj.optIntSafe("total_orders", baseUser.totalOrdersCount),
            averageRating = statsObj.optDoubleSafe("rating", baseUser.rating.toDouble()).toFloat(),
            ratingsCount = statsObj.optIntSafe("ratings_count", ratings.size),
            posts = posts,
            products = products,
            stories = stories,
            recentRatings = ratings
        )
    }

    fun parsePostDto(p: JSONObject): PostDto {
        val author = p.optJSONObject("author") ?: p.optJSONObject("user") ?: JSONObject()
        // The author name falls back from business_name to username, then to a fixed Persian
        // label.
        val userName = author.optStr("business_name").ifBlank { author.optStr("username").ifBlank { "کاربر نژوا" } }
        
        // The media list may arrive as "media" or "media_items". When both are absent, the item
        // list is empty.
        val mediaArr = p.optJSONArray("media") ?: p.optJSONArray("media_items") ?: JSONArray()
        val items = (0 until mediaArr.length()).mapNotNull {
            // Entries that are not JSON objects are skipped rather than failing the whole post.
            val itemObj = mediaArr.optJSONObject(it) ?: return@mapNotNull null
            val rawUrl = itemObj.optStr("url").ifBlank { itemObj.optStr("file") }
            val resolvedUrl = AndroidUtilities.resolveMediaUrl(rawUrl)
            // Items whose url and file both resolve to blank are dropped, so every kept item has a
            // usable URL.
            if (resolvedUrl.isNullOrBlank()) return@mapNotNull null
            PostMediaDto(
                id = itemObj.optIntSafe("id", it),
                url = resolvedUrl,
                isVideo = itemObj.optBoolSafe("is_video", false),
            )
        }

        val imgUrl = AndroidUtilities.resolveMediaUrl(
            p.optStr("image_url").ifBlank { 
                // When there is no explicit image, the first non-video item is used. If every item
                // is a video, the first item is used, so imageUrl can then be a video URL.
                p.optStr("image").ifBlank { items.firstOrNull { !it.isVideo }?.url ?: items.firstOrNull()?.url ?: "" } 
            }
        )
        val videoUrl = AndroidUtilities.resolveMediaUrl(
            p.optStr("video_url").ifBlank {
                // The video falls back to the first video item, and is blank if there is none.
                p.optStr("video").ifBlank { items.firstOrNull { it.isVideo }?.url ?: "" }
            }
        )
        // A post counts as video when the flag is set or when any video URL was found, including
        // one taken from the media items.
        val isVideo = p.optBoolSafe("is_video", false) || videoUrl.isNotBlank()
        val rawDate = p.optStr("created_at")
        return PostDto(
            id = p.optIntSafe("id"),
            slug = p.optStr("slug"),
            authorId = author.optIntSafe("id"),
            authorUsername = author.optStr("username"),
            authorName = userName,
            authorAvatarUrl = AndroidUtilities.resolveMediaUrl(author.optStr("avatar_url")),
            authorIsVerified = author.optBoolSafe("is_verified") || author.optBoolSafe("is_tailor_verified"),
            category = p.optStr("category", "دوزندگی"),
            imageUrl = imgUrl,
            caption = p.optStr("caption"),
            location = p.optStr("location").ifBlank { author.optStr("city") },
            timeText = AndroidUtilities.formatRelativeTimePersian(rawDate),
            isVideo = isVideo,
            videoUrl = videoUrl,
            acceptsSimilarOrders = p.optBoolSafe("accepts_similar_orders", true),
            likesCount = p.optIntSafe("likes_count", 0),
            savesCount = p.optIntSafe("saves_count", 0),
            isLiked = p.optBoolSafe("liked_by_me", p.optBoolSafe("is_liked", false)),
            isSaved = p.optBoolSafe("saved_by_me", p.optBoolSafe("is_saved", false)),
            authorFollowingTailor = author.optBoolSafe("is_following", false),
            commentsCount = p.optIntSafe("comments_count", 0),
            mediaItems = items,
            createdAtRaw = rawDate
        )
    }
}
