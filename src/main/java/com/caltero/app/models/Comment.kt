package com.caltero.app.models

/**
 * likesCount is a var, so a like can change it without copying the comment.
 */
data class Comment(
    val id: Int,
    val username: String,
    val userAvatar: String = "",
    val text: String,
    var likesCount: Int = 0,
    val createdAt: String = ""
)
