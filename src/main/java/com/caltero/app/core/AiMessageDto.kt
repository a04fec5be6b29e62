/*
 * Immutable AI chat message holding its role, content and creation-time label.
 */
package com.caltero.app.core

data class AiMessageDto(
    val id: Int,
    val role: String,
    val content: String,
    val createdAtLabel: String,
)
