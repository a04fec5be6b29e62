package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Bold white label "announce completion and ready to ship" at 11 sp, the smallest size among these
 * labels.
 */
internal val ReadyForShippingButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "اعلام اتمام و آماده ارسال",
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
