package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Row-scoped label for a button slot, in bold white text.
 */
internal object ConfirmDeleteAccountButtonLabel {
    /**
     * White text assumes the caller gives the button a filled background that contrasts with it.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "تایید نهایی حذف حساب",
            color = Color.White,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
