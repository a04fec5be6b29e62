package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Other custom skill option label
val OtherCustomSkillOptionLabel: @Composable () -> Unit = {
    Text("مهارت سفارشی دیگر...", fontSize = 11.5.sp)
}
