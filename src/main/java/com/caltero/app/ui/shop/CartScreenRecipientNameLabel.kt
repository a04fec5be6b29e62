package com.caltero.app.ui.shop

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Field label for the recipient name; 11.sp matches the other address labels.
 */
object CartScreenRecipientNameLabel {
    val recipientNameLabel: @Composable () -> Unit = {
        Text("نام گیرنده", fontSize = 11.sp)
    }
}
