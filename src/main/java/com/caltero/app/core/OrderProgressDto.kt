/*
 * Holds one progress update on an order: stage, percent, text, media URLs and author.
 */
package com.caltero.app.core

data class OrderProgressDto(
    val id: Int,
    val stage: String,
    val stageDisplay: String,
    val percent: Int,
    val text: String,
    val mediaUrls: List<String>,
    val authorName: String,
    val createdAtLabel: String,
)
