package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

object MakeDefaultButtonLabel {
    @Composable
    operator fun invoke(textButtonScope: androidx.compose.foundation.layout.RowScope) {
                                                    // The "Make default" label is purple at 11.5sp,
                                                    // slightly smaller than the edit action.
                                                    Text(
                                                        text = "پیش‌فرض کردن",
                                                        color = CalteroUiUx.purple,
                                                        fontSize = 11.5.sp
                                                    )
    }
}
