package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Workshop and studio name field
val WorkshopNameFieldLabel: @Composable () -> Unit = {
    Text("نام کارگاه سوزن‌دوزی یا غرفه هنری")
}
