package com.caltero.app.ui.navigation

import java.net.URLEncoder

/**
 * Caltero Navigation Routes
 * All route string constants for navigation
 */
object CalteroRoutes {
    const val LOGIN = "login"
    
    const val HOME = "home"
    const val TAILORS = "tailors"
    const val ORDERS = "orders"
    const val MESSAGES = "messages"
    const val ACCOUNT = "account"
    const val SETTINGS = "settings"
    const val SETTINGS_SECTION = "settings_section"
    
    const val FEED = "feed"
    const val EXPLORE = "explore"
    const val SEARCH = "search"
    
    const val USER_PROFILE = "user_profile"
    const val ORDER_DETAIL = "orders"
    const val STORE_ORDER_DETAIL = "store_orders"
    const val MY_STORE = "my_store"
    
    const val CHAT_ROOM = "chat_room"
    const val USER_LIST = "user_list"
    
    const val PREMIUM = "premium"
    const val WALLET = "wallet"
    const val ADS = "ads"
    const val NOTIFICATIONS = "notifications"
    const val DASHBOARD = "dashboard"
    const val REQUISITIONS = "requisitions"
    const val CREATE_POST = "create/post"
    const val CREATE_STORY = "create/story"
    const val NEW_ORDER = "orders/new"
    const val WITHDRAW = "wallet/withdraw"
    const val PRODUCT_DETAIL = "products"
    const val CART = "cart"
    const val ADMIN_PANEL = "adminsroompanel-ponter"
    const val SUPPORT = "support"
    const val PATTERN_ANALYZER = "pattern_analyzer"
    const val PROFILE = "profile"
    const val SHOP = "shop"
    const val POST_DETAIL = "post"
    
    // Helper to build chat room route with encoded name
    fun chatRoomRoute(roomId: Int, name: String = "", avatar: String = ""): String {
        // Name and avatar are URL-encoded as UTF-8 so they can sit in the query string. If
        // encoding throws, the raw value is used instead.
        val encodedName = try {
            URLEncoder.encode(name, "UTF-8")
        } catch (e: Exception) { name }
        val encodedAvatar = try {
            URLEncoder.encode(avatar, "UTF-8")
        } catch (e: Exception) { avatar }
        // For example, room 7 named "Ali" gives "chat_room/7?name=Ali&avatar=".
        return "$CHAT_ROOM/$roomId?name=$encodedName&avatar=$encodedAvatar"
    }
}
