package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Bold 16sp in text1, larger than the 12sp field labels, so it reads as a heading.
 */
val requestMoreInfoLabel: @Composable () -> Unit = {
    Text(
        text = "درخواست اطلاعات بیشتر از خریدار",
        color = CalteroUiUx.text1,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
