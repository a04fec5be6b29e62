package com.caltero.app.ui.common

/**
 * NONE gives an explicit "no badge" value, so callers need no null.
 */
enum class BadgeType {
    GOLD, GRAY, BLUE, NONE
}
