package com.caltero.app.models

import com.google.gson.annotations.SerializedName

data class RatingDto(
    @SerializedName("id") val id: Int,
    @SerializedName("score") val score: Int = 0,
    @SerializedName("comment") val comment: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
