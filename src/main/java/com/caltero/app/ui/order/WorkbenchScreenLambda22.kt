package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Stateless composable holding a fixed bold 16sp label in the theme's Text1 color; it takes no
 * parameters, so callers cannot restyle it.
 */
internal object WorkbenchScreenLambda22 {
    @Composable
    operator fun invoke() {
        // The title and body strings stay as escaped literals so every character, including the
        // zero-width non-joiners, is preserved exactly.
        Text(
            text = "\u0627\u0641\u0632\u0648\u062f\u0646 \u0645\u062d\u0635\u0648\u0644 \u0628\u0647 \u0641\u0631\u0648\u0634\u06af\u0627\u0647",
            color = CalteroUiUx.Text1,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
