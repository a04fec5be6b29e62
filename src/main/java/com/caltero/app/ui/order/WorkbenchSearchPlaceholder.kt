package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/* compiled from: WorkbenchScreen.kt */
internal object WorkbenchSearchPlaceholder {

    /**
     * Placeholder shown only while the search field is empty. It uses the muted colour and 12sp
     * size so it reads as a hint.
     */
    @JvmField
    val lambda: @Composable () -> Unit = {
        Text("جستجو بر اساس عنوان، کد سفارش یا نام مشتری...", color = CalteroUiUx.Text3, fontSize = 12.sp)
    }
}
