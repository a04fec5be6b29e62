package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Row-scoped bold white label, "record sewing progress", at 11.5 sp, half a point smaller than
 * most sibling labels here.
 */
internal val RecordSewingProgressButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "ثبت پیشرفت دوخت",
        color = Color.White,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold
    )
}
