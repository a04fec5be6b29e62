package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

object SignOutAllDevicesButtonLabel {
    @Composable
    operator fun invoke(buttonScope: androidx.compose.foundation.layout.RowScope) {
                    // Red bold text marks signing out of every device and active session as a
                    // destructive action.
                    Text(
            text = "خروج از تمامی دستگاه‌ها و نشست‌های فعال",
            color = CalteroUiUx.red,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
