package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object WorkbenchScreenLambda25 {
    @Composable
    operator fun invoke() {
        // Field label at 12sp; leaving out the color lets the enclosing theme decide it.
        Text(
            text = "\u0642\u06cc\u0645\u062a \u0645\u062d\u0635\u0648\u0644 (\u0631\u06cc\u0627\u0644)",
            fontSize = 12.sp
        )
    }
}
