package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Row-scoped bold white label "change shipping status", at 12 sp, matching the other white action
 * labels.
 */
internal val ChangeShippingStatusButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "تغییر وضعیت ارسال",
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
