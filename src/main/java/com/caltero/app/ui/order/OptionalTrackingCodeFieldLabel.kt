package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object OptionalTrackingCodeFieldLabel {
    @Composable
    operator fun invoke() = Text("کد رهگیری پستی (اختیاری)", fontSize = 12.sp)
}
