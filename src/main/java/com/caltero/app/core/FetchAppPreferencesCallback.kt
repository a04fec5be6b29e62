package com.caltero.app.core

import org.json.JSONObject

internal class FetchAppPreferencesCallback(private val onDone: (Result<AppPreferencesDto>) -> Unit) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        val body = result.getOrNull() as JSONObject
        // Each missing key takes its default, so an empty body still gives a full
        // AppPreferencesDto: everything on except saveToGallery, font size 14, language fa,
        // calendar jalali, a 14-day lead time, a 50 percent deposit, last seen visible to everyone
        // and the phone hidden from everybody.
        onDone(
            Result.success(
                AppPreferencesDto(
                    notificationsOrders = ApiClient.optBoolSafe(body, "notifications_orders", true),
                    notificationsChat = ApiClient.optBoolSafe(body, "notifications_chat", true),
                    notificationsBids = ApiClient.optBoolSafe(body, "notifications_bids", true),
                    hapticFeedback = ApiClient.optBoolSafe(body, "haptic_feedback", true),
                    soundEnabled = ApiClient.optBoolSafe(body, "sound_enabled", true),
                    autoplayVideos = ApiClient.optBoolSafe(body, "autoplay_videos", true),
                    saveToGallery = ApiClient.optBoolSafe(body, "save_to_gallery", false),
                    chatFontSize = ApiClient.optIntSafe(body, "chat_font_size", 14),
                    language = ApiClient.optStr(body, "language", "fa"),
                    calendarType = ApiClient.optStr(body, "calendar_type", "jalali"),
                    acceptingOrders = ApiClient.optBoolSafe(body, "tailor_accepting_orders", true),
                    avgLeadDays = ApiClient.optIntSafe(body, "tailor_avg_lead_days", 14),
                    depositPercent = ApiClient.optIntSafe(body, "tailor_deposit_percent", 50),
                    privacyLastSeen = ApiClient.optStr(body, "privacy_last_seen", "everyone"),
                    privacyPhone = ApiClient.optStr(body, "privacy_phone", "nobody")
                )
            )
        )
    }
}
