/*
 * Immutable summary of one AI conversation: id, title, update-time label.
 */
package com.caltero.app.core

data class AiConversationDto(
    val id: Int,
    val title: String,
    val updatedAtLabel: String,
)
