/*
 * One media entry of a post, read by PostDto.primaryImageUrl.
 */
package com.caltero.app.core

data class PostMediaDto(
    val id: Int,
    val url: String,
    val isVideo: Boolean = false
)
