package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

internal object StoreStatusDialogTitle {
    @Composable
    operator fun invoke() = Text(
        text = "به‌روزرسانی وضعیت سفارش فروشگاه",
        color = CalteroUiUx.text1,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}
