package com.caltero.app.repository

import com.caltero.app.models.Post
import kotlinx.coroutines.flow.firstOrNull
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun fetchPostsFromDb(
    repository: CalteroRepository,
    category: String?,
    networkDelivered: AtomicBoolean,
    callback: (List<Post>, String?) -> Unit
) {
    // Any exception from the database read or mapping is swallowed, so a failing cache results in
    // no callback at all from this path.
    try {
        // A null or empty category reads all posts instead of filtering.
        val cachedFlow = if (!category.isNullOrEmpty()) {
            repository.db.postDao().getPostsByCategory(category)
        } else {
            repository.db.postDao().getAllPosts()
        }
        // Only the first emission is taken, giving a one-time cache snapshot rather than live
        // updates.
        val cached = cachedFlow.firstOrNull() ?: emptyList()
        // Cached posts are only delivered while the network result has not arrived yet
        if (cached.isNotEmpty() && !networkDelivered.get()) {
            val posts = cached.map { entity ->
                Post(
                    id = entity.id,
                    slug = entity.slug,
                    caption = entity.caption,
                    imageUrl = entity.imageUrl ?: "",
                    videoUrl = entity.videoUrl ?: "",
                    isVideo = entity.isVideo,
                    category = entity.category,
                    authorUsername = entity.authorUsername,
                    authorName = entity.authorUsername.ifBlank { "هنرمند نژوا" },
                    authorAvatarUrl = entity.authorAvatarUrl ?: "",
                    isAuthorTailor = entity.isAuthorVerifiedTailor,
                    isAuthorVerifiedTailor = entity.isAuthorVerifiedTailor,
                    roleDisplay = if (entity.isAuthorVerifiedTailor) "tailor" else "",
                    likesCount = entity.likesCount,
                    savesCount = entity.savesCount,
                    isLiked = entity.isLikedByMe,
                    isSaved = entity.isSavedByMe,
                    createdAt = entity.createdAt
                )
            }
            // networkDelivered is checked again on the main thread because the network result may
            // arrive between the first check and the posted block running; without it, stale cache
            // would overwrite fresh data.
            repository.mainHandler.post {
                if (!networkDelivered.get()) {
                    callback(posts, null)
                }
            }
        }
    } catch (e: Exception) {
        // Cache read failures are ignored
    }
}
