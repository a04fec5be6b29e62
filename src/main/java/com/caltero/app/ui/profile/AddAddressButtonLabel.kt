package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object AddAddressButtonLabel {
    @Composable
    operator fun invoke(buttonScope: androidx.compose.foundation.layout.RowScope) {
                                        // Label for adding a new postal or workshop address. It is
                                        // white bold 13.5sp, drawn on the button's own background.
                                        Text(
                text = "افزودن آدرس پستی / کارگاهی جدید +",
                color = Color.White,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold
            )
    }
}
