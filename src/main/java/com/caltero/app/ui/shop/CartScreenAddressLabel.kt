package com.caltero.app.ui.shop

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Field label for the full postal address; it is 11.sp like the others.
 */
object CartScreenAddressLabel {
    val addressLabel: @Composable () -> Unit = {
        Text("نشانی دقیق پستی", fontSize = 11.sp)
    }
}
