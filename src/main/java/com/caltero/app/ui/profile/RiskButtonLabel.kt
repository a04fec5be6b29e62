package com.caltero.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private class RiskButtonLabel(
    private val riskPendingActionState: MutableState<String?>,
) {
    @Composable
    @NonRestartableComposable
    operator fun RowScope.invoke() {
        // Label follows the pending action: "chat" gets the conversation text, anything else,
        // including null, gets the order text.
        Text(
            if (riskPendingActionState.value == "chat") {
                "ادامه و شروع گفتگو"
            } else {
                "ادامه و ثبت سفارش دوخت"
            },
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
