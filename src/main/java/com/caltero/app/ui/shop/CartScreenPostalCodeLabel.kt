package com.caltero.app.ui.shop

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Field label for the postal code; it uses the same 11.sp as its siblings.
 */
object CartScreenPostalCodeLabel {
    val postalCodeLabel: @Composable () -> Unit = {
        Text("کد پستی", fontSize = 11.sp)
    }
}
