package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object WorkbenchScreenLambda26 {
    @Composable
    operator fun invoke() {
        // Another 12sp field label; like its siblings it inherits color from context.
        Text(
            text = "\u0645\u0648\u062c\u0648\u062f\u06cc \u062f\u0631 \u0627\u0646\u0628\u0627\u0631",
            fontSize = 12.sp
        )
    }
}
