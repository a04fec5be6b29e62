package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Workshop contact phone field label
val WorkshopPhoneFieldLabel: @Composable () -> Unit = {
    Text("تلفن تماس کارگاه")
}
