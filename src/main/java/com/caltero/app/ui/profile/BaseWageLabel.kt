package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label states the unit in tomans, so the entered amount is read as tomans.
 */
internal val BaseWageLabel: @Composable () -> Unit = {
    Text("دستمزد پایه (تومان)")
}
