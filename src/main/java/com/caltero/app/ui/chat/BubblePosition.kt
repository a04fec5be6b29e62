package com.caltero.app.ui.chat

/**
 * Where a bubble sits within a run of grouped messages.
 */
enum class BubblePosition {
    SINGLE,
    TOP,
    MIDDLE,
    BOTTOM,
}
