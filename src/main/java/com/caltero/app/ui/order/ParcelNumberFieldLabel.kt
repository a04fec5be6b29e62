package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ParcelNumberFieldLabel {
    @Composable
    operator fun invoke() = Text("شماره مرسوله / بارنامه پستی", fontSize = 12.sp)
}
