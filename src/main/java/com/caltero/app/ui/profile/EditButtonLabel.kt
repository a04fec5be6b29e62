package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

object EditButtonLabel {
    @Composable
    operator fun invoke(textButtonScope: androidx.compose.foundation.layout.RowScope) {
                                                    // The "Edit" label is gold, bold and 12sp, so it
                                                    // stands out from the neighbouring purple action.
                                                    Text(
                                                        text = "ویرایش",
                                                        color = CalteroUiUx.gold,
                                                        fontSize = 12.sp,
                                                        fontWeight = FontWeight.Bold
                                                    )
    }
}
