package com.caltero.app.ui.ads

/**
 * Views and targetViews are stored as given, with no check that views stays below the target.
 */
data class AdCampaign(
    val id: Int,
    val title: String,
    val caption: String,
    val views: Int,
    val targetViews: Int,
    val imageUrl: String,
    val adType: String
)
