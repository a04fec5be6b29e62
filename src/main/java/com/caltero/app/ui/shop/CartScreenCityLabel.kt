package com.caltero.app.ui.shop

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Field label for the city; it uses the same 11.sp as the other address labels.
 */
object CartScreenCityLabel {
    val cityLabel: @Composable () -> Unit = {
        Text("شهر", fontSize = 11.sp)
    }
}
