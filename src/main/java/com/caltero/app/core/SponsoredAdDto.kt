/*
 * Immutable value for one sponsored ad; fields from targetPostId onward default to zero or empty,
 * so callers may build it from only the first seven.
 */
package com.caltero.app.core

data class SponsoredAdDto(
    val id: Int,
    val adType: String,
    val title: String,
    val caption: String,
    val ctaText: String,
    val imageUrl: String,
    val targetUrl: String,
    val targetPostId: Int = 0,
    val targetProductId: Int = 0,
    val advertiserUsername: String = "",
    val advertiserName: String = "",
    val advertiserAvatar: String = "",
    val promotedViews: Int = 0,
    val viewsDelivered: Int = 0,
    val sourceCreatedAt: String = "",
)
