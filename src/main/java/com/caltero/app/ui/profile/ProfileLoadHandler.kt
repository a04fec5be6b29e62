package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Post
import com.caltero.app.models.ProductDto
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.common.extractPostMedia
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl

import org.json.JSONObject

/**
 * Fills every profile state holder from one response; a null json with an own profile falls back
 * to the current user endpoint.
 */
private class ProfileLoadHandler(
    private val target: String,
    private val isOwnProfile: Boolean,
    private val repo: CalteroRepository,
    private val isLoading: MutableState<Boolean>,
    private val isFollowing: MutableState<Boolean>,
    private val userState: MutableState<User?>,
    private val followersCount: MutableIntState,
    private val followingCount: MutableIntState,
    private val completedOrdersCount: MutableIntState,
    private val totalOrdersCount: MutableIntState,
    private val ratingScore: MutableFloatState,
    private val ratingsTotalCount: MutableIntState,
    private val experienceText: MutableState<String>,
    private val skillsList: MutableState<List<String>>,
    private val postsList: MutableState<List<Post>>,
    private val productsList: MutableState<List<ProductDto>>
) : (org.json.JSONObject?, String?) -> Unit {
    override fun invoke(json: org.json.JSONObject?, err: String?) {
        // Cleared first so the spinner stops even when json is null and no fallback request runs.
        isLoading.value = false
        if (json != null) {
            // The response may nest the user under "user" or be the user object itself.
            val userJson = json.optJSONObject("user") ?: json
            val stats = json.optJSONObject("stats")
            isFollowing.value = if (stats != null) {
                // A value in "stats" wins; the top-level flag, then false, are fallbacks.
                stats.optBoolean("is_following", json.optBoolean("is_following", false))
            } else {
                json.optBoolean("is_following", false)
            }
            // Must run before the posts loop, which reads userState for author name and avatar.
            parseUserData(
                userState = userState,
                followersCount = followersCount,
                followingCount = followingCount,
                completedOrdersCount = completedOrdersCount,
                totalOrdersCount = totalOrdersCount,
                ratingScore = ratingScore,
                ratingsTotalCount = ratingsTotalCount,
                experienceText = experienceText,
                skillsList = skillsList,
                json = userJson,
                stats = stats
            )

            // "posts" is preferred; "recent_posts" is used only when "posts" is absent or not an
            // array.
            val postsArray = json.optJSONArray("posts") ?: json.optJSONArray("recent_posts")
            val mappedPosts = mutableListOf<Post>()
            if (postsArray != null) {
                for (i in 0 until postsArray.length()) {
                    // Non-object entries are skipped rather than failing the whole list.
                    val item = postsArray.optJSONObject(i) ?: continue
                    val media = extractPostMedia(item)
                    // Extracted media wins; the cover_image, image_url, image keys are tried only
                    // if it is blank.
                    val finalImageUrl = media.imageUrl.ifBlank {
                        item.optCleanUrl("cover_image", "image_url", "image")
                    }
                    mappedPosts.add(
                        Post(
                            id = item.optInt("id"),
                            slug = item.optCleanString("slug", item.optInt("id").toString()),
                            title = item.optCleanString("caption", item.optCleanString("title", "")),
                            imageUrl = finalImageUrl,
                            videoUrl = media.videoUrl,
                            isVideo = media.isVideo,
                            authorName = userState.value?.username ?: target,
                            authorAvatar = userState.value?.avatarUrl ?: "",
                            likesCount = item.optInt("likes_count", 0),
                            commentsCount = item.optInt("comments_count", 0)
                        )
                    )
                }
            }
            // Assigned even when empty, so stale posts from an earlier load are cleared.
            postsList.value = mappedPosts

            val productsArray = json.optJSONArray("products")
            val mappedProducts = mutableListOf<ProductDto>()
            if (productsArray != null) {
                for (i in 0 until productsArray.length()) {
                    val item = productsArray.optJSONObject(i) ?: continue
                    val finalImg = item.optCleanUrl("image_url", "image", "imageUrl")
                    val newProduct = ProductDto(
                        id = item.optInt("id"),
                        title = item.optCleanString("title", "محصول نژوا"),
                        description = item.optCleanString("description", ""),
                        price = item.optLong("price", 0),
                        category = item.optCleanString("category", ""),
                        imageUrl = finalImg
                    )
                    mappedProducts.add(newProduct)
                }
            }
            // Assigned even when empty, so stale products are cleared.
            productsList.value = mappedProducts
        } else if (isOwnProfile) {
            // Only the user and its counts are reloaded here; posts, products and isFollowing keep
            // their previous values, and stats is passed as null.
            repo.api.getCurrentUserProfile(object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    isLoading.value = false
                    parseUserData(
                        userState = userState,
                        followersCount = followersCount,
                        followingCount = followingCount,
                        completedOrdersCount = completedOrdersCount,
                        totalOrdersCount = totalOrdersCount,
                        ratingScore = ratingScore,
                        ratingsTotalCount = ratingsTotalCount,
                        experienceText = experienceText,
                        skillsList = skillsList,
                        json = result,
                        stats = null
                    )
                }

                override fun onError(err: String) {
                    // On failure the screen just stops loading; err is not surfaced.
                    isLoading.value = false
                }
            })
        }
    }
}
