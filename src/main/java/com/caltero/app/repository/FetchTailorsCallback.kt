package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.CalteroNativeBridge
import com.caltero.app.data.local.entities.UserEntity
import com.caltero.app.models.Tailor
import com.caltero.app.ui.common.extractUserBadgeType
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Turns a tailor list response into score-sorted Tailor models, caches each as a UserEntity, and
 * falls back to cached tailors on error.
 */
class FetchTailorsCallback(
    private val categoryFilter: String?,
    private val dokhtTypeFilter: String?,
    private val budget: Int,
    private val cityFilter: String?,
    private val repository: CalteroRepository,
    private val callback: (List<Tailor>?, String?) -> Unit,
) : CalteroApiClient.Callback<JSONArray> {

    override fun onSuccess(result: JSONArray) {
        val list = mutableListOf<Tailor>()
        val entities = mutableListOf<UserEntity>()
        for (i in 0 until result.length()) {
            // Non-object elements are skipped, so the result can be shorter than the array.
            val obj = result.optJSONObject(i) ?: continue
            val skillsArr = obj.optJSONArray("skills")
            val skills = mutableListOf<String>()
            if (skillsArr != null) {
                for (j in 0 until skillsArr.length()) {
                    skills.add(skillsArr.optString(j))
                }
            }
            val id = obj.optInt("id")
            val username = obj.optCleanString("username", "")
            // A blank business name falls back to the username, so display code always has a name
            // when the username is set.
            val businessName = obj.optCleanString("business_name").ifBlank { username }
            val city = obj.optCleanString("city", "")
            val rating = obj.optDouble("rating", 0.0).toFloat()
            // Reads "completed_orders" first and uses "successful_orders_count" only when that key
            // is absent, then 0.
            val completedOrders = obj.optInt("completed_orders", obj.optInt("successful_orders_count", 0))
            val avatarUrl = obj.optCleanUrl("avatar_url", "avatar")

            // Null filters are replaced with fixed defaults before scoring, so the native scorer
            // never receives null filter strings.
            val score = CalteroNativeBridge.computeTailorScore(
                categoryFilter ?: "dastdoz",
                dokhtTypeFilter ?: "پلیوار",
                budget,
                14,
                cityFilter ?: "",
                id,
                username,
                businessName,
                city,
                rating,
                completedOrders,
                obj.optInt("active_queue", 1),
                skills.toTypedArray(),
            )

            val badgeType = obj.extractUserBadgeType().ifBlank { "tailor" }
            // Verified-tailor defaults to true when the flag is missing, and the "tailor" or
            // "gold" badges also set it.
            val isVerifiedTailor = obj.optBoolean("is_tailor_verified", true) ||
                badgeType == "tailor" || badgeType == "gold"
            val isPremium = obj.optBoolean("is_premium", false) ||
                badgeType == "premium" || badgeType == "blue"
            // Any tailor or premium status also marks the user verified.
            val isVerified = obj.optBoolean("is_verified", true) || isVerifiedTailor || isPremium

            list.add(
                Tailor(
                    id = id,
                    username = username,
                    businessName = businessName,
                    city = city,
                    rating = rating,
                    completedOrders = completedOrders,
                    avatarUrl = avatarUrl,
                    skills = skills,
                    score = score,
                    isVerified = isVerified,
                    isVerifiedTailor = isVerifiedTailor,
                    isPremium = isPremium,
                    badgeType = badgeType,
                ),
            )

            // The cached entity always stores verified true, premium false and zero reviews,
            // regardless of the response.
            entities.add(
                UserEntity(
                    id = id,
                    username = username,
                    phone = obj.optString("phone", ""),
                    avatarUrl = avatarUrl,
                    bio = obj.optString("bio", ""),
                    isVerified = true,
                    isPremium = false,
                    businessName = businessName,
                    reviewCount = 0,
                    rating = rating,
                    completedOrders = completedOrders,
                    city = city,
                    state = obj.optString("province", "سیستان و بلوچستان"),
                ),
            )
        }
        // Background Room persist — non-blocking.
        repository.ioScope.launch {
            // Runs on the IO scope, so the callback below can fire before this insert finishes.
            repository.db.userDao().insertUsers(entities)
        }
        // Sorts by score from highest to lowest, for example scores 40, 90 and 70 become 90, 70,
        // 40.
        if (list.size > 1) {
            list.sortWith { t1, t2 -> t2.score.compareTo(t1.score) }
        }
        callback(list, null)
    }

    override fun onError(error: String) {
        // Fall back to the Room cache — DB read off the UI thread.
        repository.ioScope.launch {
            // Only rows whose role is "tailor", in any letter case, are kept.
            val cachedUsers = repository.db.userDao().getAllUsersSync()
                .filter { it.role.equals("tailor", ignoreCase = true) }
            // The display name tries the username, then "کاربر" plus the last four phone digits,
            // then "کاربر" plus the id.
            val cachedTailors = cachedUsers.map { u ->
                val uName = u.username?.takeIf { it.isNotBlank() }
                    ?: u.phone?.takeIf { it.isNotBlank() }?.let { "کاربر " + it.takeLast(4) }
                    ?: "کاربر ${u.id}"
                // Cached tailors all get score 85, so the descending sort keeps the DAO order.
                Tailor(
                    id = u.id,
                    username = uName,
                    businessName = u.businessName ?: uName,
                    city = u.city ?: "",
                    rating = u.rating,
                    completedOrders = 0,
                    avatarUrl = u.avatarUrl ?: "",
                    skills = emptyList(),
                    score = 85f,
                    isVerified = u.isVerified,
                )
            }.sortedByDescending { it.score }
            // Deliver the callback on the main thread.
            repository.mainHandler.post { callback(cachedTailors, error) }
        }
    }
}
