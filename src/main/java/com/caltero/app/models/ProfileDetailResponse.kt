package com.caltero.app.models

import com.google.gson.annotations.SerializedName

data class ProfileDetailResponse(
    @SerializedName("user") val user: User? = null,
    @SerializedName("stats") val stats: ProfileStatsDto? = null,
    @SerializedName("is_me") val isMe: Boolean = false,
    @SerializedName("is_following") val isFollowing: Boolean = false,
    @SerializedName("posts") val posts: List<PostDto> = emptyList(),
    @SerializedName("products") val products: List<ProductDto> = emptyList(),
    @SerializedName("stories") val stories: List<StoryDto> = emptyList(),
    @SerializedName("recent_ratings") val recentRatings: List<RatingDto> = emptyList()
)
