package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ShippingCarrierFieldLabel {
    @Composable
    operator fun invoke() = Text("شرکت حمل‌ونقل (مثلاً: پست پیشتاز، تیپاکس، چاپار)", fontSize = 12.sp)
}
