/*
 * Turns a raw preferences response into an AppPreferencesDto and passes failures to onDone
 * unchanged. Each field is read from its snake_case key through an ApiClient opt helper that is
 * given a per-field default. The result is one flat object covering notifications, media, display,
 * calendar, tailor settings and privacy.
 */
package com.caltero.app.core

import org.json.JSONObject
import com.caltero.app.core.ApiClient.optBoolSafe
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optStr

internal class FetchAppPreferencesCallback(private val onDone: (Result<AppPreferencesDto>) -> Unit) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        val body = result.getOrNull() as JSONObject
        onDone(
            Result.success(
                AppPreferencesDto(
                    notificationsOrders = body.optBoolSafe("notifications_orders", true),
                    notificationsChat = body.optBoolSafe("notifications_chat", true),
                    notificationsBids = body.optBoolSafe("notifications_bids", true),
                    hapticFeedback = body.optBoolSafe("haptic_feedback", true),
                    soundEnabled = body.optBoolSafe("sound_enabled", true),
                    autoplayVideos = body.optBoolSafe("autoplay_videos", true),
                    saveToGallery = body.optBoolSafe("save_to_gallery", false),
                    chatFontSize = body.optIntSafe("chat_font_size", 14),
                    language = body.optStr("language", "fa"),
                    calendarType = body.optStr("calendar_type", "jalali"),
                    tailorAcceptingOrders = body.optBoolSafe("tailor_accepting_orders", true),
                    tailorAvgLeadDays = body.optIntSafe("tailor_avg_lead_days", 14),
                    tailorDepositPercent = body.optIntSafe("tailor_deposit_percent", 50),
                    privacyLastSeen = body.optStr("privacy_last_seen", "everyone"),
                    privacyPhone = body.optStr("privacy_phone", "nobody")
                )
            )
        )
    }
}
