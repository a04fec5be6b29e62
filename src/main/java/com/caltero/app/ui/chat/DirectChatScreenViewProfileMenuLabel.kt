package com.caltero.app.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Menu item label "view profile", in the primary text colour at 13sp.
 */
internal object DirectChatScreenViewProfileMenuLabel {
    @Composable
    fun invoke() {
        Text("مشاهده پروفایل", color = CalteroUiUx.text1, fontSize = 13.sp)
    }
}
