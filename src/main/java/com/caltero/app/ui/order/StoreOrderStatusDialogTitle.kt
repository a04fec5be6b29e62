package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/* compiled from: StoreOrderDetailScreen.kt */
internal object StoreOrderStatusDialogTitle {

    @JvmField
    val lambda: @Composable () -> Unit = {
        Text("به\u200cروزرسانی وضعیت سفارش فروشگاه", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
