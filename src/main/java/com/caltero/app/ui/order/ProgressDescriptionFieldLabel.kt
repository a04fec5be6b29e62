package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ProgressDescriptionFieldLabel {
    @Composable
    operator fun invoke() = Text("توضیحات پیشرفت (مثلاً: دوخت لبه‌ها و طرح زی آستین تکمیل شد)", fontSize = 12.sp)
}
