/*
 * Bundles one user's profile view: the user, follow state, counts, rating, and lists of posts,
 * products, stories and ratings.
 */
package com.caltero.app.core

import org.json.JSONObject

data class ProfileDetailDto(
    val user: UserDto, val isMe: Boolean, val isFollowing: Boolean,
    val statsFollowers: Int, val statsFollowing: Int, val statsPosts: Int, val statsProducts: Int,
    val completedOrders: Int, val activeOrders: Int, val totalOrders: Int,
    val rating: Float, val ratingsCount: Int,
    val posts: List<PostDto>, val products: List<ProductDto>, val stories: List<StoryDto>,
    val recentRatings: List<UserRatingDto>
) {
    companion object {
        /**
         * Hands parsing to ApiClient.parseProfileDetailDto, so the JSON field mapping lives there.
         */
        fun fromJson(json: JSONObject): ProfileDetailDto = ApiClient.parseProfileDetailDto(json)
    }
}
