package com.caltero.app.ui.navigation

/**
 * Screen destinations for navigation overlays
 */
enum class Screen {
    /**
     * The first five entries are handled as bottom-nav tabs by the navigator. The rest open as
     * overlays.
     */
    FEED,
    EXPLORE,
    TAILORS,
    CHAT,
    PROFILE,
    NEW_ORDER,
    ORDER_DETAIL,
    ORDERS_LIST,
    WALLET,
    WITHDRAW,
    PRODUCT_DETAIL,
    CART,
    CHAT_ROOM,
    SUPPORT,
    PATTERN_ANALYZER,
    COMMENTS,
    AUTH
}
