package com.caltero.app.ui.common

data class ExtractedPostMedia(
    val imageUrl: String,
    val videoUrl: String,
    val isVideo: Boolean,
    val allMediaUrls: List<String> = emptyList()
) {
    /**
     * Falls back to a one-item list of imageUrl when allMediaUrls is empty, and to an empty list
     * when both are empty.
     */
    val allImageUrls: List<String>
        get() = allMediaUrls.ifEmpty { if (imageUrl.isNotEmpty()) listOf(imageUrl) else emptyList() }

    val primaryImageUrl: String
        get() = imageUrl
}
