package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.TailorWorkbenchSubTabLabel(subTab: String) {
    // Only "open" gets the black label; every other sub-tab value shows the white one.
    Text(if (subTab == "open") "داوطلب شدن و پیشنهاد قیمت" else "تایید و پیشنهاد قیمت", color = if (subTab == "open") Color.Black else Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
}
