package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// New mobile number field label
val NewMobileNumberFieldLabel: @Composable () -> Unit = {
    Text("شماره موبایل جدید (مثال: 09151234567)")
}
