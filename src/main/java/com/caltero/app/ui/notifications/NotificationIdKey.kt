package com.caltero.app.ui.notifications

import com.caltero.app.models.NotificationItem

/**
 * Uses the notification id as a stable list key, so rows keep their state when the list changes.
 */
private object NotificationIdKey : (NotificationItem) -> Any? { override fun invoke(it: NotificationItem): Any? = it.id }
