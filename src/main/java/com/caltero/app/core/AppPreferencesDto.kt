/*
 * Holds the app settings (notifications, playback, chat display, language and calendar, tailor
 * order terms, privacy) as one immutable value, and builds it from a JSON object by reading each
 * snake_case key with lookup helpers from ApiClient.
 */
package com.caltero.app.core

import org.json.JSONObject

/**
 * The constructor defaults are the values used when nothing has been loaded. Each one is repeated
 * as a literal fallback in fromJson, so changing a default means changing both places.
 */
data class AppPreferencesDto(
    val notificationsOrders: Boolean = true,
    val notificationsChat: Boolean = true,
    val notificationsBids: Boolean = true,

    val hapticFeedback: Boolean = true,
    val soundEnabled: Boolean = true,
    val autoplayVideos: Boolean = true,
    val saveToGallery: Boolean = false,
    val chatFontSize: Int = 14,
    val language: String = "fa",
    val calendarType: String = "jalali",

    val tailorAcceptingOrders: Boolean = true,
    val tailorAvgLeadDays: Int = 14,
    val tailorDepositPercent: Int = 50,

    val privacyLastSeen: String = "everyone",
    val privacyPhone: String = "nobody",
) {
    companion object {
        /** Each missing key keeps the default above. */
        fun fromJson(json: JSONObject): AppPreferencesDto = with(ApiClient) {
            // with(ApiClient) brings optBoolSafe, optIntSafe and optStr into scope on the
            // JSONObject. Keys map one to one onto properties; for example, chat_font_size fills
            // chatFontSize.
            AppPreferencesDto(
                notificationsOrders = json.optBoolSafe("notifications_orders", true),
                notificationsChat = json.optBoolSafe("notifications_chat", true),
                notificationsBids = json.optBoolSafe("notifications_bids", true),
                hapticFeedback = json.optBoolSafe("haptic_feedback", true),
                soundEnabled = json.optBoolSafe("sound_enabled", true),
                autoplayVideos = json.optBoolSafe("autoplay_videos", true),
                saveToGallery = json.optBoolSafe("save_to_gallery", false),
                chatFontSize = json.optIntSafe("chat_font_size", 14),
                language = json.optStr("language", "fa"),
                calendarType = json.optStr("calendar_type", "jalali"),
                tailorAcceptingOrders = json.optBoolSafe("tailor_accepting_orders", true),
                tailorAvgLeadDays = json.optIntSafe("tailor_avg_lead_days", 14),
                tailorDepositPercent = json.optIntSafe("tailor_deposit_percent", 50),
                privacyLastSeen = json.optStr("privacy_last_seen", "everyone"),
                privacyPhone = json.optStr("privacy_phone", "nobody"),
            )
        }
    }
}
