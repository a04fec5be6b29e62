package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("FunctionName")
internal object OnlinePaymentButtonLabel {
    /**
     * Row-scoped label for the online payment button; white bold 13sp assumes a dark button fill,
     * since the text sets its own colour.
     */
    val content: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            "پرداخت آنلاین",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }

}
