package com.caltero.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Button-row label reading "for everyone", in white at 12sp, so it needs a dark or coloured
 * container behind it.
 */
internal object DirectChatScreenForEveryoneButtonLabel {
    @Composable
    fun invoke(scope: RowScope) {
        Text("برای همه", color = Color.White, fontSize = 12.sp)
    }
}
