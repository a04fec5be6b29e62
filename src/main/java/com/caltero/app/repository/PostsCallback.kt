package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.entities.PostEntity
import com.caltero.app.models.Post
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.extractPostMedia
import com.caltero.app.ui.common.extractUserBadgeType
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Callback réseau de fetchPosts :
 * - Parse l'auteur depuis l'objet "author" ou, à défaut, "user"
 * - Badges Gold/Blue/Verified déduits des drapeaux et du type de badge
 * - Persiste les posts reçus dans Room
 * - onError → getPostsByCategory ou getAllPosts selon la catégorie
 *
 * @param category Catégorie pour le fallback Room en cas d'erreur réseau.
 */
class PostsCallback(
    private val networkDelivered: AtomicBoolean,
    private val repository: CalteroRepository,
    private val callback: (List<Post>, String?) -> Unit,
    private val category: String?
) : CalteroApiClient.Callback<JSONArray> {

    /**
     * Marks the network as answered before parsing, so the flag is already set when the callback
     * runs, even for an empty array.
     */
    override fun onSuccess(result: JSONArray) {
        networkDelivered.set(true)

        val posts = ArrayList<Post>()
        val entities = ArrayList<PostEntity>()

        // Entries that are not JSON objects are skipped, so posts and entities can be shorter than
        // the array but always stay the same length as each other.
        for (i in 0 until result.length()) {
            val postObj = result.optJSONObject(i) ?: continue

            // L'auteur peut être imbriqué sous "author" ou sous "user" ;
            // sans objet, "user" contient directement l'identifiant.
            val userObjFromExisting = postObj.optJSONObject("author") ?: postObj.optJSONObject("user")
            // With an author object and no "id", optInt yields 0; with no object, a missing or
            // non-numeric "user" also gives 0.
            val authorId = if (userObjFromExisting != null) {
                userObjFromExisting.optInt("id")
            } else {
                postObj.optInt("user", 0)
            }

            val author = userObjFromExisting?.let { optCleanString(it, "username") } ?: optCleanString(postObj, "username", "")
            val authorBn = userObjFromExisting?.let { optCleanString(it, "business_name") }
            val displayAuthorName = UserNamingUtils.getDisplayName(authorBn, author)

            val rawAvatar = (userObjFromExisting?.let { optCleanUrl(it, "avatar_url", "avatar") }) ?: ""
            // A blank nested avatar falls back to the top-level author_avatar, avatar_url or
            // avatar fields.
            val authorAvatar = rawAvatar.takeIf { it.isNotBlank() } ?: optCleanUrl(postObj, "author_avatar", "avatar_url", "avatar")
            // A blank badge type on the nested object counts as absent, so the post-level badge
            // type is used instead.
            val authorBadgeType = userObjFromExisting?.let { extractUserBadgeType(it) }?.takeIf { it.isNotBlank() }
                ?: extractUserBadgeType(postObj)
            // The badge type "gold" is treated like "tailor", and "blue" like "premium" below.
            val isAuthorVerifiedTailor = userObjFromExisting?.optBoolean("is_tailor_verified", false) == true ||
                    authorBadgeType == "tailor" || authorBadgeType == "gold"
            val isAuthorPremium = (userObjFromExisting?.optBoolean("is_premium", false) == true) ||
                    authorBadgeType == "premium" || authorBadgeType == "blue"
            // Any non-blank badge type, including unknown values, marks the author as verified.
            val isAuthorVerified = userObjFromExisting?.optBoolean("is_verified", false) == true ||
                    userObjFromExisting?.optBoolean("is_verified_seller", false) == true ||
                    isAuthorVerifiedTailor || isAuthorPremium ||
                    (authorBadgeType?.isNotBlank() == true)
            
            val acceptsSimilarOrders = postObj.optBoolean("accepts_similar_orders", false)

            val authCity = userObjFromExisting?.let { optCleanString(it, "city", "") } ?: ""
            val authProv = userObjFromExisting?.let { optCleanString(it, "province", "") } ?: ""
            // An explicit location wins; otherwise the city is used, with the province appended
            // after an Arabic comma only when it differs, e.g. city "A", province "B" gives "A،
            // B".
            val pLocation = optCleanString(postObj, "location", "").ifBlank {
                if (authCity.isNotBlank()) {
                    if (authProv.isNotBlank() && authProv != authCity) "$authCity، $authProv" else authCity
                } else ""
            }

            val media = postObj.extractPostMedia()
            val postId = postObj.optInt("id")

            // Nom affiché : nom calculé, sinon nom d'utilisateur, sinon libellé générique
            val authorBusinessName = displayAuthorName.ifBlank { author.ifBlank { "هنرمند نژوا" } }

            val post = Post(
                id = postId,
                slug = optCleanString(postObj, "slug", "NZ-${postObj.optInt("id")}"),
                caption = optCleanString(postObj, "caption", ""),
                imageUrl = media.imageUrl,
                videoUrl = media.videoUrl,
                isVideo = media.isVideo,
                category = optCleanString(postObj, "category", "dastdoz"),
                authorUsername = author,
                authorName = authorBusinessName,
                authorAvatar = authorAvatar,
                isTailor = isAuthorVerifiedTailor,
                isVerified = isAuthorVerified,
                isPremium = isAuthorPremium,
                badgeType = authorBadgeType,
                likesCount = postObj.optInt("likes_count", 0),
                savesCount = postObj.optInt("saves_count", 0),
                isLiked = postObj.optBoolean("liked_by_me", postObj.optBoolean("is_liked", false)),
                isSaved = postObj.optBoolean("saved_by_me", postObj.optBoolean("is_saved", false)),
                createdAt = optCleanString(postObj, "created_at", ""),
                acceptsSimilarOrders = acceptsSimilarOrders,
                location = pLocation
            )
            posts.add(post)
            // Médias bruts (carrousel) sérialisés en JSON
            val mediaJson = postObj.optJSONArray("media")?.toString() ?: "[]"
            // The cached row stores only the tailor flag, so the premium and verified flags and
            // the badge type are lost when reading from cache.
            entities.add(
                PostEntity(
                    id = post.id,
                    authorId = authorId,
                    authorUsername = author,
                    authorAvatarUrl = authorAvatar,
                    isAuthorVerifiedTailor = isAuthorVerifiedTailor,
                    slug = post.slug,
                    caption = post.caption,
                    category = post.category,
                    imageUrl = post.imageUrl,
                    videoUrl = post.videoUrl,
                    isVideo = post.isVideo,
                    mediaItemsJson = mediaJson,
                    likesCount = post.likesCount,
                    savesCount = post.savesCount,
                    commentsCount = postObj.optInt("comments_count", 0),
                    isLikedByMe = post.isLiked,
                    isSavedByMe = post.isSaved,
                    createdAt = post.createdAt
                )
            )
        }

        // Persistance Room sur le scope IO
        repository.ioScope.launch {
            // The insert is launched without waiting, so the callback below can run before the
            // posts reach Room.
            repository.db.postDao().insertAll(entities)
        }

        // The callback runs on the thread that called onSuccess, unlike onError, which posts to
        // the main handler.
        callback(posts, null)
    }

    /**
     * En cas d'erreur réseau, relit le cache Room : getPostsByCategory(category)
     * si la catégorie est non vide, sinon getAllPosts(). Le résultat est livré
     * sur le thread principal ; l'erreur n'est transmise que si le cache est vide.
     */
    override fun onError(error: String) {
        // The flag is also set on error, so it records that a response arrived rather than that
        // the request succeeded.
        networkDelivered.set(true)
        repository.ioScope.launch {
            // An empty string category is treated like null and reads every post.
            val entitiesFlow = if (!category.isNullOrEmpty()) {
                repository.db.postDao().getPostsByCategory(category)
            } else {
                repository.db.postDao().getAllPosts()
            }

            // Première émission du Flow (instantané du cache)
            val entities = entitiesFlow.firstOrNull() ?: emptyList()

            // Conversion PostEntity → Post
            val posts = entities.map { entity ->
                Post(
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
            isLiked = entity.isLikedByMe,
            isSaved = entity.isSavedByMe,
            createdAt = entity.createdAt
                )
            }

            // An empty cache passes the network error to the callback; a non-empty cache hides it
            // completely.
            repository.mainHandler.post {
                callback(if (posts.isNotEmpty()) posts else emptyList(), if (posts.isNotEmpty()) null else error)
            }
        }
    }
}
