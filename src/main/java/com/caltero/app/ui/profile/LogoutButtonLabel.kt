package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Holds a fixed Row-scoped label, so it can only be passed where a RowScope content slot is
 * expected, such as a button's content.
 */
internal object LogoutButtonLabel {
    /**
     * White bold text assumes a dark or filled container behind it; it sets no background of its
     * own.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "خروج از حساب کاربری",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
