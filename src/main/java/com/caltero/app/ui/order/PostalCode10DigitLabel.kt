package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Postal code field label; the 10-digit length is only stated here, not enforced.
 */
val postalCode10DigitLabel: @Composable () -> Unit = { Text(text = "کد پستی ۱۰ رقمی", fontSize = 12.sp) }
