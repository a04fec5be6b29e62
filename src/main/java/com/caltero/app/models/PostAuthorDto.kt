package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * شکل JSON نویسندهٔ پست.
 */
data class PostAuthorDto(
    @SerializedName("id") val id: Int,
    @SerializedName("username") val username: String,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("is_tailor_verified") val isTailorVerified: Boolean = false,
    @SerializedName("is_verified") val isVerified: Boolean = false,
    @SerializedName("business_name") val businessName: String? = null,
)
