package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Row-scoped bold white label, "enter tracking code and send parcel", at 12 sp like most sibling
 * labels.
 */
internal val ShipWithTrackingCodeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "ثبت کد رهگیری و ارسال مرسوله",
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
