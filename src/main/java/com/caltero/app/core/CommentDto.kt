/*
 * Holds one post comment and its author details as an immutable data class.
 */
package com.caltero.app.core

/**
 * Counts, parentId and the time strings default to zero or empty; likedByMe defaults to false.
 */
data class CommentDto(
    val id: Int,
    val postId: Int,
    val parentId: Int = 0,
    val authorId: Int,
    val authorUsername: String,
    val authorName: String,
    val authorAvatar: String,
    val authorVerified: Boolean,
    val text: String,
    val likesCount: Int = 0,
    val likedByMe: Boolean = false,
    val repliesCount: Int = 0,
    val relativeTime: String = "",
    val createdAt: String = ""
)
