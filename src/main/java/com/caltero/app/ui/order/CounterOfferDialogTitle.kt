package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Heading "new price and delivery-time offer", 16 sp bold in theme text1; no receiver, so usable
 * in any slot.
 */
internal val CounterOfferDialogTitle: @Composable () -> Unit =
    {
        Text(
            text = "پیشنهاد جدید قیمت و زمان تحویل",
            color = CalteroUiUx.text1,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
