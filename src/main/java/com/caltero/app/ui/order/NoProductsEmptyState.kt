package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Item content for a lazy list, showing an empty-state box for a shop with no products.
 */
internal val NoProductsEmptyState: @Composable LazyItemScope.() -> Unit = {
    EmptyStateBox(
        "هنوز محصولی در فروشگاه ثبت نکرده‌اید",
        "با افزودن لباس و کارهای دست‌دوز، محصولات شما در سراسر کشور عرضه می‌شود."
    )
}
