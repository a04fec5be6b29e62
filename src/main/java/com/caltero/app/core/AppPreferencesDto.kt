package com.caltero.app.core

/**
 * Every field has a default, so an instance built with no arguments gives the full starting
 * settings, such as Persian language, Jalali calendar, and phone hidden from everyone.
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
)
