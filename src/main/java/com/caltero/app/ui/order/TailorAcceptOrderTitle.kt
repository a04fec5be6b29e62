package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("FunctionName")
internal object TailorAcceptOrderTitle {
    /**
     * No RowScope receiver, so this header-sized 15sp label for the tailor accepting the order can
     * sit in any composable slot.
     */
    val content =         @Composable {
        androidx.compose.material3.Text(
            "تایید و پذیرش سفارش توسط خیاط",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }

}
