package com.caltero.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

internal object DirectChatScreenMarkAsReadMenuLabel {
    @Composable
    fun invoke() {
        Text(
            "علامت\u200cگذاری به عنوان خوانده شده",
            color = CalteroUiUx.text1,
            fontSize = 13.sp,
        )
    }
}
