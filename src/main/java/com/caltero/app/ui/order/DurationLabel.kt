package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * The label states the unit is days for the sewing time entry.
 */
val durationLabel: @Composable () -> Unit = { Text(text = "مدت زمان مورد نیاز برای دوخت (روز)", fontSize = 12.sp) }
