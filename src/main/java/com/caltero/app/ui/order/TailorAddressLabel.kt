package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Label for the tailoring workshop address field, at 12sp like the other labels.
 */
val tailorAddressLabel: @Composable () -> Unit = { Text(text = "آدرس کارگاه خیاطی", fontSize = 12.sp) }
