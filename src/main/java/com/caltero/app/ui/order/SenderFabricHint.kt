package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.calteroTypography

/**
 * Label for the customer-sends-fabric option. Style is labelMedium, with no colour override.
 */
internal object SenderFabricHint {
    @Composable
    operator fun invoke() {
        Text("ارسال پارچه توسط مشتری", style = calteroTypography.labelMedium)
    }
}
