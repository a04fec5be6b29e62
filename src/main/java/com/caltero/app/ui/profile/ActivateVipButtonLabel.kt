package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Row-scoped button label whose black text assumes a light filled container behind it.
 */
internal object ActivateVipButtonLabel {
    /**
     * This label is longer than the others at the same 11.5sp size, so it may wrap inside a narrow
     * button.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "فعال‌سازی اشتراک VIP (نمایش ویژه کارگاه و حذف تبلیغات)",
            color = Color.Black,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
