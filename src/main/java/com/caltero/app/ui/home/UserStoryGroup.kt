package com.caltero.app.ui.home

import com.caltero.app.models.Story

/**
 * One user's stories for the home row; allSeen is stored alongside stories rather than derived
 * from them, so keep both consistent.
 */
data class UserStoryGroup(
    val username: String,
    val authorName: String,
    val avatar: String,
    val isVerified: Boolean,
    val isTailor: Boolean,
    /**
     * Premium user.
     */
    val isPremium: Boolean,
    /**
     * Kind of badge shown for the user.
     */
    val badgeType: String,
    val stories: List<Story>,
    val allSeen: Boolean
)
