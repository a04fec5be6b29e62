package com.caltero.app.ui.shop

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Label for the online payment option; it is 11.sp like the field labels.
 */
object CartScreenPayOnlineLabel {
    val payOnlineLabel: @Composable () -> Unit = {
        Text("ثبت و پرداخت آنلاین", fontSize = 11.sp)
    }
}
