package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Workshop address field label for fabric pickup and delivery
val WorkshopAddressFieldLabel: @Composable () -> Unit = {
    Text("نشانی دقیق کارگاه جهت دریافت و ارسال پارچه")
}
