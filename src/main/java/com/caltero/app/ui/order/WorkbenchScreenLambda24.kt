package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object WorkbenchScreenLambda24 {
    @Composable
    operator fun invoke() {
        // Small 12sp field label with no explicit color, so it takes the surrounding default text
        // color.
        Text(
            text = "\u0639\u0646\u0648\u0627\u0646 \u0645\u062d\u0635\u0648\u0644 (\u0645\u062b\u0644\u0627\u064b \u0644\u0628\u0627\u0633 \u0628\u0644\u0648\u0686\u06cc \u062f\u0633\u062a\u200c\u062f\u0648\u0632)",
            fontSize = 12.sp
        )
    }
}
