package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 10-digit postal code field label
val PostalCodeFieldLabel: @Composable () -> Unit = {
    Text("کد پستی ۱۰ رقمی")
}
