package com.caltero.app.glass.core

/**
 * Visual density of the glass effect.
 */
enum class GlassMaterial(val id: Int) {
    /**
     * Ids must stay unique; fromId returns REGULAR for any unmatched id.
     */
    REGULAR(0),

    CLEAR(1),

    TINTED(2);

    companion object {
        /** Maps an int id to this enum. Defaults to REGULAR for unknown ids. */
        @JvmStatic
        fun fromId(id: Int) = entries.firstOrNull { it.id == id } ?: REGULAR
    }
}
