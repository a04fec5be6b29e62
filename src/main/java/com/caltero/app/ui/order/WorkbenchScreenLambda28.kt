package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object WorkbenchScreenLambda28 {
    @Composable
    operator fun RowScope.invoke() {
        // 11.5sp is a fractional size, slightly larger than the 11sp secondary labels.
        Text(
            text = "\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u062c\u062f\u06cc\u062f",
            color = Color.White,
            fontSize = 11.5.sp
        )
    }
}
