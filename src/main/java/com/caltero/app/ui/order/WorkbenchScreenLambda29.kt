package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

internal object WorkbenchScreenLambda29 {
    @Composable
    operator fun RowScope.invoke() {
        // Shares Text2 and 11sp with the other neutral action labels so they look alike.
        Text(
            text = "\u0633\u0648\u0627\u0644 \u0627\u0632 \u062e\u0631\u06cc\u062f\u0627\u0631",
            color = CalteroUiUx.Text2,
            fontSize = 11.sp
        )
    }
}
