package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

internal object WorkbenchScreenLambda31 {
    @Composable
    operator fun RowScope.invoke() {
        // Red separates this action from the neutral Text2 labels while keeping the same 11sp
        // size.
        Text(
            text = "\u0631\u062f \u062f\u0631\u062e\u0648\u0627\u0633\u062a",
            color = CalteroUiUx.Red,
            fontSize = 11.sp
        )
    }
}
