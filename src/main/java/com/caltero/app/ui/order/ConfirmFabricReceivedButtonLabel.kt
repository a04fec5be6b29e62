package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Row-scoped label in bold white at 12 sp; the text reads "confirm fabric received at the workshop
 * and start embroidery".
 */
internal val ConfirmFabricReceivedButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "تایید دریافت پارچه در کارگاه و شروع سوزن‌دوزی",
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
