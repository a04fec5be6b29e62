package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

internal object WorkbenchScreenLambda30 {
    @Composable
    operator fun RowScope.invoke() {
        // Keep the color and size in step with the other Text2 action labels.
        Text(
            text = "\u067e\u0631\u0648\u0646\u062f\u0647 \u0633\u0641\u0627\u0631\u0634",
            color = CalteroUiUx.Text2,
            fontSize = 11.sp
        )
    }
}
