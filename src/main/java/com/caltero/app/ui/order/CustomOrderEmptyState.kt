package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * List item shown when the user has placed no sewing orders with other tailors.
 */
val customOrderEmptyState: @Composable LazyItemScope.() -> Unit = {
    EmptyStateBox(
        text = "سفارش دوختی ثبت نکرده‌اید",
        sub = "سفارش‌هایی که شما برای سایر دوزندگان و خیاطان نژوا ثبت کرده‌اید در این بخش مدیریت می‌شوند."
    )
}
