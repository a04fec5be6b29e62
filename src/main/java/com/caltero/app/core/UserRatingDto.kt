/*
 * Carries one rating as read-only values: an Int score, with the comment and customer details held
 * as strings.
 */
package com.caltero.app.core

data class UserRatingDto(
    val id: String,
    val score: Int,
    val comment: String,
    val customerUsername: String,
    val customerName: String,
    val customerAvatar: String,
    val craftType: String,
    val createdAtLabel: String
)
