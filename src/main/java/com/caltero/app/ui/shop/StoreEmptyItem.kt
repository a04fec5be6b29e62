package com.caltero.app.ui.shop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Shown in place of the product list when it is empty; the action only opens the create form by
 * setting the flag.
 */
@Composable
private fun LazyItemScope.StoreEmptyItem(showCreate: MutableState<Boolean>) {
    StoreEmptyState(
        title = "هنوز محصولی ثبت نکرده‌اید",
        message = "اولین محصول خود را اضافه کنید تا در فروشگاه نژوا دیده شود.",
        actionText = "افزودن محصول",
        onAction = remember { { showCreate.value = true } }
    )
}
