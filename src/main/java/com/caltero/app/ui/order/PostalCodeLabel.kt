package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Label reads "national code (10 digits)". At 12sp it fits a text field's label slot.
 */
val postalCodeLabel: @Composable () -> Unit = { Text(text = "کد ملی (۱۰ رقم)", fontSize = 12.sp) }
