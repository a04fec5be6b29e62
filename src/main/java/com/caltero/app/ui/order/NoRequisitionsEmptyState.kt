package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object NoRequisitionsEmptyState {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = EmptyStateBox(
        title = "تقاضای جدیدی در انتظار شما نیست",
        body = "وقتی مشتری برای شما سفارش دوخت ثبت کند، اینجا نمایش داده می‌شود.",
    )
}
