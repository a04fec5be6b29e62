package com.caltero.app.glass.core

/**
 * Elevation layer in the glass hierarchy.
 */
enum class GlassLevel(
    val id: Int,
    /** Content blur radius in **dp**. */
    val defaultBlurRadiusDp: Float,
    val defaultRefraction: Float,
    val defaultElevationDp: Float,
) {
    /**
     * Ids are matched by fromId, so each must stay unique; a duplicate would make the later entry
     * unreachable. Blur, refraction and elevation rise with each level.
     */
    BASE(id = 0, defaultBlurRadiusDp = 16f, defaultRefraction = 0.35f, defaultElevationDp = 0f),

    RAISED(id = 1, defaultBlurRadiusDp = 24f, defaultRefraction = 0.45f, defaultElevationDp = 4f),

    FLOATING(id = 2, defaultBlurRadiusDp = 36f, defaultRefraction = 0.60f, defaultElevationDp = 8f),

    OVERLAY(id = 3, defaultBlurRadiusDp = 48f, defaultRefraction = 0.75f, defaultElevationDp = 16f);

    /**
     * Unknown or stale ids fall back to BASE rather than throwing.
     */
    companion object {
        /** Maps an int id to this enum. Defaults to BASE for unknown ids. */
        @JvmStatic
        fun fromId(id: Int) = entries.firstOrNull { it.id == id } ?: BASE
    }
}
