package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object TailorContactNumberFieldLabel {
    @Composable
    operator fun invoke() = Text("شماره تماس خیاط", fontSize = 12.sp)
}
