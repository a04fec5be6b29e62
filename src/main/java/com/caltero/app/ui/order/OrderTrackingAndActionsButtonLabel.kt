package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Row-scoped bold white label "order tracking and actions", at 12 sp like the other white labels.
 */
internal val OrderTrackingAndActionsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "پیگیری و اقدامات سفارش",
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
