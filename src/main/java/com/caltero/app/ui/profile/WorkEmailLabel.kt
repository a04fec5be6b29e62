package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Stored as a composable lambda so it can be passed straight into a field's label slot.
 */
internal val WorkEmailLabel: @Composable () -> Unit = {
    Text("ایمیل کاری (اختیاری)")
}
