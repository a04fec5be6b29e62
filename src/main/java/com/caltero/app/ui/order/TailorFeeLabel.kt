package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * The label states the unit is rials, so entered amounts are read as rials.
 */
val tailorFeeLabel: @Composable () -> Unit = { Text(text = "مبلغ پیشنهادی خیاط (ریال)", fontSize = 12.sp) }
