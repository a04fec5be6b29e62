package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.CalteroUiUx

internal object WorkbenchScreenLambda3 {
    @Composable
    operator fun RowScope.invoke() {
        // Text3 keeps this label visually weaker than the other actions.
        Text(
            text = "\u0627\u0646\u0635\u0631\u0627\u0641",
            color = CalteroUiUx.Text3
        )
    }
}
