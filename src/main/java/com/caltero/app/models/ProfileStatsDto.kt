package com.caltero.app.models

import com.google.gson.annotations.SerializedName

data class ProfileStatsDto(
    @SerializedName("followers") val followers: Int = 0,
    @SerializedName("following") val following: Int = 0,
    @SerializedName("posts") val posts: Int = 0,
    @SerializedName("products") val products: Int = 0,
    @SerializedName("completed_orders") val completedOrders: Int = 0,
    @SerializedName("active_orders") val activeOrders: Int = 0,
    @SerializedName("rating") val rating: Float = 0f
)
