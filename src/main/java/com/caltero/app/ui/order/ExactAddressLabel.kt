package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Label for the exact workshop or home address field, at 12sp.
 */
val exactAddressLabel: @Composable () -> Unit = {
    Text(
        text = "آدرس دقیق کارگاه یا محل سکونت",
        fontSize = 12.sp
    )
}
