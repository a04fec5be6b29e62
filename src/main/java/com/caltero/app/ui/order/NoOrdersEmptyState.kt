package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Runs in LazyItemScope, so it must be emitted as a list item, such as inside item {}.
 */
val noOrdersEmptyState: @Composable LazyItemScope.() -> Unit = {
    EmptyStateBox(
        text = "هنوز سفارشی برای محصولات فروشگاه شما ثبت نشده است",
        sub = "پس از خرید کاتالوگ شما توسط کاربران، اطلاعات ارسال و بسته‌بندی در این بخش درج می‌گردد."
    )
}
