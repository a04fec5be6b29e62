package com.caltero.app.ui.ads

// ── Data Models ──────────────────────────────────────────────────────────────────────

data class PromotablePost(
    val id: Int,
    val title: String,
    val subtitle: String = "",
    val imageUrl: String?,
    val price: Long = 0
)
