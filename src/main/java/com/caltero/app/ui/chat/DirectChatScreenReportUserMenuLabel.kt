package com.caltero.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

internal object DirectChatScreenReportUserMenuLabel {
    @Composable
    fun invoke() {
        // Report-user menu item, drawn in the theme's red to set it apart from the neutral items.
        Text(
            "گزارش تخلف این کاربر",
            color = CalteroUiUx.red,
            fontSize = 13.sp,
        )
    }
}
