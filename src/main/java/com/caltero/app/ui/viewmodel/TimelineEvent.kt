package com.caltero.app.ui.viewmodel

/**
 * Timeline event for order history
 */
data class TimelineEvent(
    val id: Int,
    val title: String,
    val description: String,
    val timestamp: String,
    val type: TimelineType,
    val mediaUrls: List<String> = emptyList()
)
