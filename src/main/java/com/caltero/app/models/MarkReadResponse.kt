package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Number of items marked as read; zero when the field is absent.
 */
data class MarkReadResponse(
    @SerializedName("marked")
    val marked: Int = 0
)
