package com.caltero.app.ui.ads

// ── Data Models ──────────────────────────────────────────────────────────────────────

data class PromotablePost(
    val id: Int,
    val title: String,
    val imageUrl: String
)
